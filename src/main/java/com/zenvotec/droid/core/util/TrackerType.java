/*
 * Maps each tracker kind to an XML resource id, read back through getPropertyId.
 */
package com.zenvotec.droid.core.util;

import com.zenvotec.droid.core.R;

public enum TrackerType {
    APP_TRACKER(R.xml.app_tracker), GLOBAL_TRACKER(R.xml.global_tracker);

    private int propertyId;

    private TrackerType(int propertyId) {
        this.propertyId = propertyId;
    }

    public int getPropertyId() {
        return propertyId;
    }
}
