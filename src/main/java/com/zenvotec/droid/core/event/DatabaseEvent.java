/*
 * Event carrying one CachableObject, fixed at construction, that subclasses mark as inserted,
 * updated or deleted.
 */
package com.zenvotec.droid.core.event;

import com.zenvotec.droid.core.object.CachableObject;

public class DatabaseEvent {

    private final CachableObject object;

    public DatabaseEvent(CachableObject object) {
        this.object = object;
    }

    public CachableObject getObject() {
        return object;
    }

}
