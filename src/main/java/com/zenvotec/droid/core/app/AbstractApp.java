/*
 * Application base that builds a Dagger object graph from subclass-supplied modules at
 * construction and lazily loads the default shared preferences. It also keeps one analytics
 * tracker per TrackerType and reports whether an active network exists. Trackers are created on
 * first request and reused afterwards, with access to that cache synchronized.
 */
package com.zenvotec.droid.core.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.zenvotec.droid.core.LogService;
import com.zenvotec.droid.core.util.TrackerType;

import dagger.ObjectGraph;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class AbstractApp extends Application {

    /**
     * Holds at most one tracker per TrackerType and is only touched inside the synchronized
     * getTracker.
     */
    private Map<TrackerType, Tracker> trackers = new HashMap<>(TrackerType.values().length);

    private ObjectGraph objectGraph;
    private SharedPreferences preferences;


    public AbstractApp() {
        // This runs in the constructor, before onCreate, and getModules is a subclass method
        // called before the subclass's field initializers have run, so it must not depend on them.
        LogService.initiate(this);
        List<Object> modules = getModules();
        // A null module list leaves objectGraph null.
        if (modules != null) {
            objectGraph = ObjectGraph.create(modules);
        }
    }

    public abstract List<Object> getModules();

    public SharedPreferences getPreferences() {
        if (preferences == null) {
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
        }
        return preferences;
    }

    synchronized public Tracker getTracker(TrackerType trackerId) {
        Tracker t;
        // The first request for a type creates its tracker from the type's property ID and stores
        // it; later requests return that same instance.
        if (!trackers.containsKey(trackerId)) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            t = analytics.newTracker(trackerId.getPropertyId());
            trackers.put(trackerId, t);
        } else {
            t = trackers.get(trackerId);
        }
        return t;
    }

    public boolean isInternetAvailable() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // Only the presence of an active network is checked; its connection state is not read.
        return activeNetwork != null;
    }

}
