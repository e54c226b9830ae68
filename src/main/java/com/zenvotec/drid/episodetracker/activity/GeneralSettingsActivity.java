/*
 * Shows the app-wide settings screen: two checkboxes and a home-screen spinner. Each control takes
 * its starting value from the Preferences singleton. Each one writes any change straight back
 * through its own listener, so there is no separate save step. Up navigation just closes the
 * screen.
 */
package com.zenvotec.drid.episodetracker.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.zenvotec.drid.episodetracker.R;
import com.zenvotec.drid.episodetracker.app.Preferences;

public class GeneralSettingsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_general_settings);

        setupActionBar();

        initView();
    }

    private void setupActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    private void initView() {
        final Preferences preferences = Preferences.getInstance();
        CheckBox releasedEpisodeNotificationEnabled = (CheckBox) findViewById(R.id
                .checkbox_show_release_notification);
        releasedEpisodeNotificationEnabled.setChecked(preferences.isEpisodeReleaseNotificationEnabled());
        // The listener is attached only after setChecked, so setting the starting value does not
        // write back to preferences.
        releasedEpisodeNotificationEnabled.setOnCheckedChangeListener(getReleaseEpisodeNotifierChangedValueListener());

        CheckBox hideSeenAllShows = (CheckBox) findViewById(R.id.checkbox_hide_seen_all);
        hideSeenAllShows.setChecked(preferences.isHideSeenAllShowsEnabled());
        hideSeenAllShows.setOnCheckedChangeListener(getHideSeenAllNotifierChangedValueListener());

        Spinner homeScreenSpinner = (Spinner) findViewById(R.id.spinner_home_view);
        // The choices come from the string-array resource. The spinner therefore shows and stores
        // localized labels.
        final ArrayAdapter spinnerAdapter = ArrayAdapter.createFromResource(this, R.array
                .spinner_home_screen_choices, android.R.layout.simple_spinner_item);
        homeScreenSpinner.setAdapter(spinnerAdapter);
        // ArrayAdapter.getPosition returns -1 when the stored name is not one of the array's
        // labels.
        homeScreenSpinner.setSelection(getHomeScreenSelectionFromPreferences(spinnerAdapter));
        homeScreenSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the label text itself rather than the position. MainActivity.initLayout
                // compares this text with getString(R.string.next_to_watch) and
                // getString(R.string.released_episodes), so the array labels must match those
                // strings.
                String selection = spinnerAdapter.getItem(position).toString();
                preferences.setHomeSceenName(selection);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Maps the stored home-screen name back to its index in the same adapter the spinner uses.
     */
    private int getHomeScreenSelectionFromPreferences(ArrayAdapter<String> adapter) {
        String spinnerInitialValue = Preferences.getInstance().getHomeSceenName();
        return adapter.getPosition(spinnerInitialValue);
    }

    /**
     * Persists the global release-notification flag as soon as the box changes.
     * ShowSettingsActivity reads this flag to enable or disable its per-show checkbox.
     */
    public CompoundButton.OnCheckedChangeListener getReleaseEpisodeNotifierChangedValueListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.getInstance().setEpisodeReleaseNotificationEnabled(isChecked);
            }
        };
    }

    public CompoundButton.OnCheckedChangeListener getHideSeenAllNotifierChangedValueListener() {
        return new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Preferences.getInstance().setHideSeenAllShows(isChecked);
            }
        };
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks the Up action as handled after the activity closes.
        finish();
        return true;
    }
}
