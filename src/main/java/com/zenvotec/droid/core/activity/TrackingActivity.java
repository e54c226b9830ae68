/*
 * Base activity that sends one screen-view hit to the app-level analytics tracker each time an
 * activity is created, naming the screen after the concrete subclass, and exposes the application
 * cast to the app type T.
 */
package com.zenvotec.droid.core.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zenvotec.droid.core.app.AbstractApp;
import com.zenvotec.droid.core.util.TrackerType;

public class TrackingActivity<T extends AbstractApp> extends ActionBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Tracker t = getApp().getTracker(TrackerType.APP_TRACKER);
        // The simple class name of the running subclass is used, so each concrete activity is
        // reported as its own screen.
        t.setScreenName(getClass().getSimpleName());
        t.send(new HitBuilders.ScreenViewBuilder().build());
    }

    @SuppressWarnings("unchecked")
    protected T getApp() {
        return (T) getApplication();
    }

}
