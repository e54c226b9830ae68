/*
 * Stays registered on the shared event bus for as long as it exists. It closes itself when a
 * LoadingEvent reports that loading is finishing. MainActivity and ShowDetailsActivity open this
 * screen on a LoadingEvent that is not finishing.
 */
package com.zenvotec.drid.episodetracker.activity;

import android.os.Bundle;

import com.zenvotec.drid.episodetracker.event.LoadingEvent;
import com.zenvotec.droid.core.util.EventBus;
import com.squareup.otto.Subscribe;

public class LoadingActivity extends com.zenvotec.droid.core.activity.LoadingActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EventBus.Instance.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unregistering in onDestroy stops a destroyed instance from receiving further events.
        EventBus.Instance.unregister(this);
    }

    @Subscribe
    public void handleLoadingEndedEvent(LoadingEvent event) {
        if (event.isFinishing()) {
            finish();
        }
    }
}
