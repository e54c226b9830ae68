/*
 * Event carrying several CachableObjects in its own ArrayList. Both constructors copy the given
 * elements in and addObject appends more. getObjects returns the live list, so changes made
 * through it alter the event.
 */
package com.zenvotec.droid.core.event;

import com.zenvotec.droid.core.object.CachableObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DatabaseListEvent {

    private final List<CachableObject> objects = new ArrayList<>();

    public DatabaseListEvent(List<CachableObject> objects) {
        this.objects.addAll(objects);
    }

    public DatabaseListEvent(CachableObject... objects) {
        this.objects.addAll(Arrays.asList(objects));
    }

    public void addObject(CachableObject object) {
        objects.add(object);
    }

    public List<CachableObject> getObjects() {
        return objects;
    }

}
