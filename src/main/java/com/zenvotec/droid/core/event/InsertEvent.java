/*
 * Single-object event posted by AbstractDao after an insert, carrying the row as read back.
 */
package com.zenvotec.droid.core.event;

import com.zenvotec.droid.core.object.CachableObject;

public class InsertEvent extends DatabaseEvent {

    public InsertEvent(CachableObject object) {
        super(object);
    }

}
