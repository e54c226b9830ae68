package com.zenvotec.droid.core.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ProgressBar;

/**
 * Plain loading screen: a progress indicator and nothing else. Subclasses decide when it closes.
 */
public class LoadingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(new ProgressBar(this));
    }
}
