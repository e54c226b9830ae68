package com.zenvotec.drid.episodetracker.activity;

import com.zenvotec.drid.episodetracker.app.App;
import com.zenvotec.droid.core.activity.TrackingActivity;
import com.zenvotec.droid.core.util.EventBus;

/**
 * Base of the app's screens. A screen listens on the bus only while it is in front, so an event
 * such as LoadingEvent is handled once, not by every activity in the back stack.
 */
public class BaseActivity extends TrackingActivity<App> {

    @Override
    protected void onResume() {
        super.onResume();
        EventBus.Instance.register(this);
    }

    @Override
    protected void onPause() {
        EventBus.Instance.unregister(this);
        super.onPause();
    }
}
