/*
 * Starts the app: after the base setup, it creates the database and preferences singletons, which
 * other code then fetches through getInstance.
 */
package com.zenvotec.drid.episodetracker.app;

import com.zenvotec.droid.core.app.AbstractApp;

import java.util.List;

public class App extends AbstractApp {

    @Override
    public void onCreate() {
        super.onCreate();

        Database.initialize(this);
        Preferences.initialize(this);
    }

    @Override
    public List<Object> getModules() {
        return null;
    }
}
