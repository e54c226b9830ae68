/*
 * On each broadcast, if release notifications are enabled, this computes a target day from the
 * configured delay and loads the episodes released that day. For each episode that has no notified
 * flag yet and whose show allows notifications, it posts a notification titled with the show's
 * title and then stores the episode's notified flag in preferences. Any exception is logged rather
 * than thrown out of onReceive. The notification manager is looked up on first use and kept in a
 * field.
 */
package com.zenvotec.drid.episodetracker.receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.zenvotec.drid.episodetracker.R;
import com.zenvotec.drid.episodetracker.app.Database;
import com.zenvotec.drid.episodetracker.app.Preferences;
import com.zenvotec.drid.episodetracker.db.EpisodesDao;
import com.zenvotec.drid.episodetracker.db.ShowsDao;
import com.zenvotec.drid.episodetracker.object.Episode;
import com.zenvotec.drid.episodetracker.object.Show;
import com.zenvotec.drid.episodetracker.util.Util;
import com.zenvotec.droid.core.LogService;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * The notified flag is stored per episode (epguide name, season and episode), so an episode that
 * shows up in two days' windows is notified once, and later episodes of its show still are.
 */
public class ReleaseNotificationReceiver extends BroadcastReceiver {

    private NotificationManager notificationManager;

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            if (notificationsEnabled()) {
                Date dateToSearch = Util.trim(getTwoDaysAheadDate());

                List<Episode> episodes = getEpisodesDao().getByReleaseDate(dateToSearch);
                for (Episode ep : episodes) {
                    // The already-notified check runs first and short-circuits the per-show
                    // lookup. markNotified runs even when showNotification found no show and only
                    // logged, so such an episode is not retried on a later broadcast.
                    if (!isAlreadyNotified(ep) && isNotificationsEnabledForThisShow(ep)) {
                        showNotification(context, ep);
                        markNotified(ep);
                    }
                }
            }
        } catch (Exception e) {
            LogService.logException(e);
        }
    }

    private boolean notificationsEnabled() {
        return Preferences.getInstance().isEpisodeReleaseNotificationEnabled();
    }

    private Date getTwoDaysAheadDate() {
        Calendar cal = Calendar.getInstance();
        // Offset is delay minus two days from now: a delay of 3 searches tomorrow, 2 searches
        // today and 0 searches two days back.
        cal.add(Calendar.DAY_OF_MONTH, (Preferences.getInstance().getEpisodeNotificationDaysDelay() - 2));
        return cal.getTime();
    }

    private boolean isAlreadyNotified(Episode ep) {
        // Key is epguide name, season and episode joined by underscores, for example "name_2_5";
        // markNotified must build the identical string.
        return Preferences.getInstance().isEpisodeNotified(ep.getEpguideName() + "_" + ep.getSeason() + "_" + ep.getEpisode());
    }

    private void markNotified(Episode ep) {
        Preferences.getInstance().setEpisodeNotified(ep.getEpguideName() + "_" + ep.getSeason() + "_" + ep.getEpisode(), true);
    }

    private void showNotification(Context context, Episode ep) {
        Show show = getShowsDao().get(ep.getEpguideName());
        if (show != null) {
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setContentTitle(show.getTitle())
                    .setContentText("Released Season " + ep.getSeason() + ", Episode " + ep.getEpisode());

            // The long id is reduced modulo Integer.MAX_VALUE to fit the int notification id, e.g.
            // 2147483650 becomes 3; a repeat id replaces the earlier notification.
            getNotificationManager(context).notify((int) (ep.getIdAndroid() % Integer.MAX_VALUE), mBuilder.build());
        } else {
            Log.e("ReleaseDateChecker", "Show " + ep.getEpguideName() + " not found!");
        }
    }

    private boolean isNotificationsEnabledForThisShow(Episode ep) {
        boolean enabled = true;

        try {
            // If the per-show lookup throws a NullPointerException, the default of true is kept,
            // so the show counts as enabled.
            enabled = Preferences.getInstance().isEpisodeReleaseNotificationEnabled(ep.getEpguideName());
        } catch (NullPointerException nul) {
            //ignore
        }

        return enabled;
    }

    private EpisodesDao getEpisodesDao() {
        return Database.getInstance().getDao(EpisodesDao.class);
    }

    private ShowsDao getShowsDao() {
        return Database.getInstance().getDao(ShowsDao.class);
    }

    private NotificationManager getNotificationManager(Context context) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        }

        return notificationManager;
    }
}
