/*
 * Single-object event posted by AbstractDao when an update changed at least one row.
 */
package com.zenvotec.droid.core.event;

import com.zenvotec.droid.core.object.CachableObject;

public class UpdateEvent extends DatabaseEvent {

    public UpdateEvent(CachableObject object) {
        super(object);
    }

}
