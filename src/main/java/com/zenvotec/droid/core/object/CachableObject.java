package com.zenvotec.droid.core.object;

/**
 * Base of every stored object: idAndroid is the row's _id, null until the object is saved.
 */
public abstract class CachableObject {

    private Long idAndroid;

    public Long getIdAndroid() {
        return idAndroid;
    }

    public void setIdAndroid(Long idAndroid) {
        this.idAndroid = idAndroid;
    }
}
