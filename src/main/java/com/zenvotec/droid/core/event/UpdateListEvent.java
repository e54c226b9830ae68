/*
 * List event for updated objects, holding its own copy of the objects given.
 */
package com.zenvotec.droid.core.event;

import com.zenvotec.droid.core.object.CachableObject;

import java.util.List;

public class UpdateListEvent extends DatabaseListEvent {

    public UpdateListEvent(CachableObject... objects) {
        super(objects);
    }

    public UpdateListEvent(List<CachableObject> objects) {
        super(objects);
    }

    /**
     * Starts from an empty event and adds the list's elements, which accepts a list of any
     * CachableObject subtype; the type argument is never read.
     */
    @SuppressWarnings("unchecked")
	public static <T extends CachableObject> UpdateListEvent newInstance(List<T> list, Class<T> type) {
        UpdateListEvent event = new UpdateListEvent();
        event.getObjects().addAll(list);
        return event;
    }

}
