/*
 * Wraps the default SharedPreferences in a process-wide singleton with typed getters and setters
 * for notification, refresh and display settings. Some keys are built per show or per episode by
 * appending an identifier to a fixed prefix, so each show or episode gets its own entry. Every
 * write goes through a private set overload that finishes with apply. Each getter supplies its own
 * default when the key is missing. initialize must be called before getInstance, which throws
 * otherwise.
 */
package com.zenvotec.drid.episodetracker.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.zenvotec.drid.episodetracker.util.Const;

public class Preferences {

    private static Preferences instance;

    private Context context;
    private SharedPreferences preferences;

    /**
     * Serves as the global switch on its own and, with an underscore and an epguide name appended,
     * as the per-show switch.
     */
    private static final String EPISODE_RELEASE_NOTIFICATION = "episode.release.notification";
    private static final String EPISODE_NOTIFIED = "episode.notified";
    private static final String EPISODE_NOTIFICATION_DAYS_DELAY = "episode.notification.days.delay";
    private static final String UPDATE_SHOW_DATA_INTERVAL = "update.show.data.interval";
    /**
     * Prefix ending in a dot: the epguide name is appended directly, with no underscore, unlike
     * the notification keys.
     */
    private static final String SHOW_DETAILS_LAST_FETCHED = "show.details.last.fetched.";
    private static final String HIDE_SEEN_ALL_SHOWS = "hide.seen.all.shows";

    private static final String HOME_SCEEN_NAME = "home.screen.name";

    /**
     * A repeated call is ignored with a warning, so the first Context passed stays in use.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            synchronized (Preferences.class) {
                if (instance == null) {
                    Log.d(Preferences.class.getSimpleName(), "Initializing...");
                    instance = new Preferences(context);
                }
            }
        } else {
            Log.w(Preferences.class.getSimpleName(), "Instance initialized already, skipping...");
        }
    }

    public static Preferences getInstance() {
        if (instance == null) {
            throw new RuntimeException("You need to initialize instance before using");
        }

        return instance;
    }

    private Preferences(Context context) {
        this.context = context;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    //region [ Private Methods ]
    private void set(String key, String value) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // get right after a set already sees the new value.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    private void set(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    private void set(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    private void set(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }
    //endregion

    public void setEpisodeReleaseNotificationEnabled(String epguideName, boolean enabled) {
        set(EPISODE_RELEASE_NOTIFICATION + "_" + epguideName, enabled);
    }

    public boolean isEpisodeReleaseNotificationEnabled(String epguideName) {
        // Defaults to true, so a show with no stored entry is notified. Example: name abc reads
        // the key episode.release.notification_abc.
        return preferences.getBoolean(EPISODE_RELEASE_NOTIFICATION + "_" + epguideName, true);
    }

    public void setEpisodeNotified(String episodeKey, boolean notified) {
        set(EPISODE_NOTIFIED + "_" + episodeKey, notified);
    }

    /**
     * Defaults to false, so an episode counts as not notified until set.
     */
    public boolean isEpisodeNotified(String episodeKey) {
        return preferences.getBoolean(EPISODE_NOTIFIED + "_" + episodeKey, false);
    }

    public void setEpisodeNotificationDaysDelay(int delay) {
        set(EPISODE_NOTIFICATION_DAYS_DELAY, delay);
    }

    public int getEpisodeNotificationDaysDelay() {
        // Zero when never set.
        return preferences.getInt(EPISODE_NOTIFICATION_DAYS_DELAY, 0);
    }

    public void setEpisodeReleaseNotificationEnabled(boolean enabled) {
        set(EPISODE_RELEASE_NOTIFICATION, enabled);
    }

    /**
     * Global switch, stored under the bare prefix and separate from the per-show keys; defaults to
     * true.
     */
    public boolean isEpisodeReleaseNotificationEnabled() {
        return preferences.getBoolean(EPISODE_RELEASE_NOTIFICATION, true);
    }

    public long getShowDetailsLastFetched(String epguideName) {
        // Returns 0 for a show never fetched, which is earlier than any real timestamp.
        return preferences.getLong(SHOW_DETAILS_LAST_FETCHED + epguideName, 0);
    }

    public void setShowDetailsLastFetched(String epguideName, long timestamp) {
        set(SHOW_DETAILS_LAST_FETCHED + epguideName, timestamp);
    }

    /**
     * Milliseconds. The default is one day.
     */
    public long getUpdateDataShowInterval() {
        return preferences.getLong(UPDATE_SHOW_DATA_INTERVAL, Const.ONE_DAY_MILIS);
    }

    public void setUpdateShowDataInterval(long value) {
        set(UPDATE_SHOW_DATA_INTERVAL, value);
    }

    public boolean isHideSeenAllShowsEnabled() {
        // Off unless set.
        return preferences.getBoolean(HIDE_SEEN_ALL_SHOWS, false);
    }

    public void setHideSeenAllShows(boolean value) {
        set(HIDE_SEEN_ALL_SHOWS, value);
    }

    public String getHomeSceenName() {
        // Returns the text none when no home screen was stored.
        return preferences.getString(HOME_SCEEN_NAME, "none");
    }

    public void setHomeSceenName(String homeSceenName) {
        set(HOME_SCEEN_NAME, homeSceenName);
    }

}
