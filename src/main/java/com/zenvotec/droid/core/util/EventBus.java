/*
 * Holds one Otto Bus in an enum singleton so every caller registers, unregisters and posts through
 * the same bus; exceptions from these calls are logged, not thrown.
 */
package com.zenvotec.droid.core.util;

import com.zenvotec.droid.core.LogService;
import com.squareup.otto.Bus;

public enum EventBus {
    Instance;
    private Bus bus;

    private EventBus() {
        bus = new Bus();
    }

    public void register(Object object) {
        try {
            bus.register(object);
        } catch (Exception e) {
            LogService.logException(e);
        }
    }

    public void unregister(Object object) {
        try {
            bus.unregister(object);
        } catch (Exception e) {
            LogService.logException(e);
        }
    }

    /**
     * Because a failing post is only logged, the caller cannot tell that delivery failed.
     */
    public void post(Object object) {
        try {
            bus.post(object);
        } catch (Exception e) {
            LogService.logException(e);
        }
    }
}
