/*
 * Single-object event that AbstractDao posts once it has issued a row delete.
 */
package com.zenvotec.droid.core.event;

import com.zenvotec.droid.core.object.CachableObject;

public class DeleteEvent extends DatabaseEvent {

    public DeleteEvent(CachableObject object) {
        super(object);
    }

}
