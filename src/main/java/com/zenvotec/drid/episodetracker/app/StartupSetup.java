package com.zenvotec.drid.episodetracker.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.zenvotec.drid.episodetracker.activity.MainActivity;
import com.zenvotec.drid.episodetracker.receiver.ReleaseNotificationReceiver;
import com.zenvotec.drid.episodetracker.util.Const;

/**
 * What the main screen does once at start: the daily release check is scheduled, and all shows
 * are synchronized when the last sync is more than a day old.
 */
public class StartupSetup {

    private MainActivity activity;

    public StartupSetup(MainActivity activity) {
        this.activity = activity;
    }

    public void execute() {
        scheduleReleaseNotifications();

        long lastSync = activity.getAppContext().getPreferences().getLong(Const.PROP_LAST_SYNC, 0);
        if (System.currentTimeMillis() - lastSync > Const.ONE_DAY_MILIS) {
            activity.runSynchronization();
        }
    }

    private void scheduleReleaseNotifications() {
        Intent intent = new Intent(activity, ReleaseNotificationReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(activity, 0, intent, 0);
        AlarmManager alarmManager = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(),
                AlarmManager.INTERVAL_DAY, pendingIntent);
    }
}
