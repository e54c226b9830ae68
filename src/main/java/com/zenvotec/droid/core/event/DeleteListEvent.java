/*
 * List event for deleted objects; AbstractDao.clear posts one holding every row it read before
 * emptying the table.
 */
package com.zenvotec.droid.core.event;

import com.zenvotec.droid.core.object.CachableObject;

import java.util.List;

public class DeleteListEvent extends DatabaseListEvent {

    public DeleteListEvent(CachableObject... objects) {
        super(objects);
    }

    public DeleteListEvent(List<CachableObject> objects) {
        super(objects);
    }

    /**
     * Starts from an empty event and adds the list's elements, which accepts a list of any
     * CachableObject subtype; the type argument is never read.
     */
    @SuppressWarnings("unchecked")
	public static <T extends CachableObject> DeleteListEvent newInstance(List<T> list, Class<T> type) {
        DeleteListEvent event = new DeleteListEvent();
        event.getObjects().addAll(list);
        return event;
    }

}
