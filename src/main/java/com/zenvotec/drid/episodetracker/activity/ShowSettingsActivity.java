/*
 * Per-show settings screen with one checkbox for that show's release notifications. The show is
 * looked up by its numeric id, read from the intent extras or from saved state under
 * ShowDetailsActivity.SHOW_ID. If no show is found, an error toast is shown and the activity
 * finishes. Changes go straight to Preferences, keyed by the show's epguide name. The box is
 * disabled while the global release-notification setting is off.
 */
package com.zenvotec.drid.episodetracker.activity;

import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.zenvotec.drid.episodetracker.R;
import com.zenvotec.drid.episodetracker.app.Database;
import com.zenvotec.drid.episodetracker.app.Preferences;
import com.zenvotec.drid.episodetracker.db.ShowsDao;
import com.zenvotec.drid.episodetracker.object.Show;

public class ShowSettingsActivity extends BaseActivity {

    private Show show;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_settings);

        initVariables(savedInstanceState);

        setupActionBar();

        initView();
    }

    private void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(show.getTitle());
        }
    }

    private void initVariables(Bundle savedInstanceState) {
        Bundle extras;

        if (savedInstanceState != null) {
            // After recreation the saved state holds the id that onSaveInstanceState stored, so it
            // replaces the intent extras.
            extras = savedInstanceState;
        } else {
            extras = getIntent().getExtras();
        }

        // Bundle.getLong returns 0 when the key is absent.
        long showId = extras.getLong(ShowDetailsActivity.SHOW_ID);
        show = Database.getInstance().getDao(ShowsDao.class).findOne(showId);

        if (show == null) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the numeric id so initVariables can reload the same show after recreation.
        outState.putLong(ShowDetailsActivity.SHOW_ID, show.getIdAndroid());
        super.onSaveInstanceState(outState);
    }

    private void initView() {
        CheckBox releasedEpisodeNotificationEnabled = (CheckBox) findViewById(R.id
                .checkbox_show_release_notification);
        releasedEpisodeNotificationEnabled.setChecked(Preferences.getInstance().isEpisodeReleaseNotificationEnabled
                (show.getEpguideName()));
        // The listener is attached after the initial setChecked, so loading the stored value does
        // not write it back.
        releasedEpisodeNotificationEnabled.setOnCheckedChangeListener(getReleaseEpisodeNotifierChangedValueListener());

        boolean allNotificationsEnabled = Preferences.getInstance().isEpisodeReleaseNotificationEnabled();
        // When global notifications are off, the box still shows the stored per-show value but
        // cannot be changed.
        releasedEpisodeNotificationEnabled.setEnabled(allNotificationsEnabled);
    }

    public CompoundButton.OnCheckedChangeListener getReleaseEpisodeNotifierChangedValueListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the flag per show under its epguide name, separately from the global flag
                // that GeneralSettingsActivity controls.
                Preferences.getInstance().setEpisodeReleaseNotificationEnabled(show.getEpguideName(), isChecked);
            }
        };
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
