/*
 * Drives the IMDb, settings, backup and release-notification features through the app's own
 * activities. Shows are added through the app's tasks or saved straight through the DAOs, and
 * activities are built from the intents the app starts. waitForTasks drains background work and
 * main-looper callbacks before each check. Values written through Preferences in one step are read
 * by activities built later in the same test; the base class clears them afterwards.
 */
package com.zenvotec.drid.episodetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.zenvotec.drid.episodetracker.activity.GeneralSettingsActivity;
import com.zenvotec.drid.episodetracker.activity.LoadingActivity;
import com.zenvotec.drid.episodetracker.activity.MainActivity;
import com.zenvotec.drid.episodetracker.activity.ShowDetailsActivity;
import com.zenvotec.drid.episodetracker.activity.ShowSettingsActivity;
import com.zenvotec.drid.episodetracker.app.Database;
import com.zenvotec.drid.episodetracker.app.Preferences;
import com.zenvotec.drid.episodetracker.db.ShowsDao;
import com.zenvotec.drid.episodetracker.fragment.EpisodesFragment;
import com.zenvotec.drid.episodetracker.fragment.NextToWatchFragment;
import com.zenvotec.drid.episodetracker.fragment.ShowsListFragment;
import com.zenvotec.drid.episodetracker.object.Episode;
import com.zenvotec.drid.episodetracker.object.Show;
import com.zenvotec.drid.episodetracker.util.Util;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.Executors;

/**
 * J12 IMDb, J13 show settings, J14 general settings, J15 export / import, J16 release
 * notifications.
 */
public class SettingsDataTest extends AppTestBase {

    /**
     * One day in milliseconds, used to place release dates relative to day boundaries.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;

    @Test
    public void imdbOpensTheShowsTitlePage() throws Exception {
        addShowWithEpisodes("redcanyon");
        ShowDetailsActivity details = openDetails("redcanyon");
        // Robolectric records the intent the menu handler starts instead of launching it, so the
        // test can read its action and the IMDb address built for the show.
        shadowOf(details).clickMenuItem(R.id.action_open_imdb);
        Intent intent = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("http://www.imdb.com/title/tt0000103/"), intent.getData());
    }

    @Test
    public void showSettingsStoreThePerShowBoxAndFollowTheGlobalSwitch() throws Exception {
        addShowWithEpisodes("redcanyon");
        ShowDetailsActivity details = openDetails("redcanyon");
        shadowOf(details).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(details).getNextStartedActivity();
        // Built from the intent the details screen started, so it gets whatever extras that screen
        // put in.
        ShowSettingsActivity settings = Robolectric.buildActivity(ShowSettingsActivity.class, intent).setup().get();
        assertEquals("Red Canyon", settings.getSupportActionBar().getTitle());
        // Recreated, as on a rotation, it keeps its show.
        settings = Robolectric.buildActivity(ShowSettingsActivity.class, intent).setup().recreate().get();
        assertEquals("Red Canyon", settings.getSupportActionBar().getTitle());
        CheckBox box = (CheckBox) settings.findViewById(R.id.checkbox_show_release_notification);
        // With the global switch on, the per-show box starts checked and enabled, and clicking it
        // stores false for this show alone.
        assertTrue(box.isChecked() && box.isEnabled());
        box.performClick();
        assertFalse(Preferences.getInstance().isEpisodeReleaseNotificationEnabled("redcanyon"));

        // With the global switch off, a new settings screen shows the box both unchecked and
        // disabled.
        Preferences.getInstance().setEpisodeReleaseNotificationEnabled(false);
        settings = Robolectric.buildActivity(ShowSettingsActivity.class, intent).setup().get();
        box = (CheckBox) settings.findViewById(R.id.checkbox_show_release_notification);
        assertFalse(box.isChecked() || box.isEnabled());
    }

    @Test
    public void generalSettingsStoreEachChangeAndTheHomeScreenIsUsedAtTheNextStart() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.action_settings);
        Intent intent = shadowOf(main).getNextStartedActivity();
        GeneralSettingsActivity settings = Robolectric.buildActivity(GeneralSettingsActivity.class, intent).setup().get();
        CheckBox notifications = (CheckBox) settings.findViewById(R.id.checkbox_show_release_notification);
        CheckBox hide = (CheckBox) settings.findViewById(R.id.checkbox_hide_seen_all);
        assertTrue(notifications.isChecked());
        assertFalse(hide.isChecked());

        // performClick toggles each box, and the screen stores the change straight away, with no
        // separate save step.
        notifications.performClick();
        hide.performClick();
        assertFalse(Preferences.getInstance().isEpisodeReleaseNotificationEnabled());
        assertTrue(Preferences.getInstance().isHideSeenAllShowsEnabled());
        Class<?>[] homes = {ShowsListFragment.class, EpisodesFragment.class, NextToWatchFragment.class};
        // Each home-screen position is tried in turn. Selecting it stores the item's text as the
        // home screen name, and a new MainActivity must then show the matching fragment class in
        // fragment_content.
        for (int i = 0; i < homes.length; i++) {
            Spinner spinner = (Spinner) settings.findViewById(R.id.spinner_home_view);
            spinner.setSelection(i);
            // Lets queued main-looper work after setSelection run before the stored name is read.
            waitForTasks();
            assertEquals(spinner.getSelectedItem(), Preferences.getInstance().getHomeSceenName());
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            assertEquals(homes[i], main.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getClass());
        }
        // A new settings screen shows the stored values: position 2, the last one selected, and
        // the hide box still checked.
        settings = Robolectric.buildActivity(GeneralSettingsActivity.class, intent).setup().get();
        assertEquals(2, ((Spinner) settings.findViewById(R.id.spinner_home_view)).getSelectedItemPosition());
        assertTrue(((CheckBox) settings.findViewById(R.id.checkbox_hide_seen_all)).isChecked());
    }

    /**
     * Clicks a sidebar row, which starts the loading screen. Once the tasks have drained, that
     * screen must be finishing.
     */
    private static void clickSidebarBehindLoadingScreen(MainActivity main, int row) throws InterruptedException {
        ((RecyclerView) main.findViewById(R.id.main_sidebar)).getChildAt(row).performClick();
        Intent loading = shadowOf(main).getNextStartedActivity();
        LoadingActivity loadingActivity = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
        waitForTasks();
        assertTrue(loadingActivity.isFinishing());
    }

    @Test
    public void exportWritesEveryObjectAndImportBringsThemBack() throws Exception {
        addShowWithEpisodes("redcanyon");
        // Episode 1x1 is marked watched before the export, so the test can check that the mark
        // survives the round trip.
        Episode first = episodesDao().get("redcanyon", 1, 1);
        first.setWatched(true);
        episodesDao().save(first);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForTasks();

        // Sidebar row 4 runs the export and row 3 the import, each behind the loading screen.
        clickSidebarBehindLoadingScreen(main, 4);
        assertEquals("Export complete", ShadowToast.getTextOfLatestToast());
        // The backup folder must hold exactly one file per stored object, named by row id and
        // class: one for the show and one for each episode.
        File backup = Environment.getExternalStoragePublicDirectory("TVShowTrackerBackup");
        Set<String> expected = new TreeSet<>();
        expected.add(Database.getInstance().getDao(ShowsDao.class).get("redcanyon").getIdAndroid() + ".Show");
        for (Episode episode : episodesDao().findAll()) {
            expected.add(episode.getIdAndroid() + ".Episode");
        }
        assertEquals(expected, new TreeSet<>(Arrays.asList(backup.list())));

        // The database is emptied and an unreadable file is placed beside the real ones. The
        // import must still report completion and restore the show and its episodes.
        Database.getInstance().clearAll();
        Files.write(new File(backup, "99.Episode").toPath(), "{not json".getBytes(StandardCharsets.UTF_8));
        clickSidebarBehindLoadingScreen(main, 3);
        assertEquals("Import complete", ShadowToast.getTextOfLatestToast());
        assertEquals("Red Canyon", Database.getInstance().getDao(ShowsDao.class).get("redcanyon").getTitle());
        assertEquals(4, episodesDao().count());
        // The restored watched mark on 1x1 makes 1x2 the next episode to see.
        assertTrue(episodesDao().get("redcanyon", 1, 1).getData().isWatched());
        assertFalse(episodesDao().get("redcanyon", 1, 2).getData().isWatched());
        assertEquals(episodesDao().get("redcanyon", 1, 2), episodesDao().getNextToSee("redcanyon", false));
    }

    @Test
    public void anOldDatabaseIsUpgradedFromAThreadWithoutLooperAndLinksItsWatchedMarks() throws Exception {
        // Builds a version-1 database by hand at the app's database path before the app opens it.
        // Its EpisodeUserData table links a watched mark to an episode only through an episode
        // hash.
        File file = RuntimeEnvironment.getApplication().getDatabasePath(Database.DB_NAME);
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.execSQL(episodesDao().buildCreateQuery());
        old.execSQL(Database.getInstance().getDao(ShowsDao.class).buildCreateQuery());
        old.execSQL("CREATE TABLE EpisodeUserData (_id INTEGER PRIMARY KEY AUTOINCREMENT, episode_hash INTEGER, is_watched INTEGER)");
        Episode episode = new Episode();
        episode.setEpguideName("redcanyon");
        episode.setSeason(1);
        episode.setEpisode(1);
        old.execSQL("INSERT INTO Episode (epguideName, season, episode) VALUES (?, ?, ?)", new Object[] {"redcanyon", 1, 1});
        // The hash comes from an Episode with the same show, season and number as the inserted
        // row. The final count checks that the upgrade links the mark to that row.
        old.execSQL("INSERT INTO EpisodeUserData (episode_hash, is_watched) VALUES (?, ?)", new Object[] {episode.hashCode(), 1});
        old.setVersion(1);
        old.close();

        // The first DAO call runs on a plain executor thread that has no Looper, so the open and
        // upgrade must work without one. get() waits and rethrows any failure.
        Executors.newSingleThreadExecutor().submit(() -> episodesDao().count()).get();
        long end = System.currentTimeMillis() + 5000;
        // The seen count is polled for up to five seconds, because the linking may finish after
        // the first call returns.
        while (episodesDao().getSeenEpisodesCount("redcanyon") == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        assertEquals(1, episodesDao().getSeenEpisodesCount("redcanyon"));
    }

    /**
     * Saves a season 1 episode with only show, number and release date set, straight through the
     * DAO.
     */
    private static void saveEpisode(String show, int number, Date released) {
        Episode episode = new Episode();
        episode.setEpguideName(show);
        episode.setSeason(1);
        episode.setEpisode(number);
        episode.setReleaseDate(released);
        episodesDao().save(episode);
    }

    private static void saveShow(String name, String title) {
        Show show = new Show();
        show.setEpguideName(name);
        show.setTitle(title);
        Database.getInstance().getDao(ShowsDao.class).save(show);
    }

    @Test
    public void releaseNotificationsComeOncePerEpisodeOfAnEnabledShowForTheTargetDay() throws Exception {
        Preferences.getInstance().setEpisodeNotificationDaysDelay(1);
        // Noon of the previous day: today trimmed to midnight, minus one day, plus twelve hours.
        Date target = new Date(Util.trim(new Date()).getTime() - DAY + 12 * 60 * 60 * 1000L);
        saveShow("alpha", "Alpha");
        saveShow("beta", "Beta");
        // Four candidates: one whose show is not stored, Alpha's episode 3 on the target day,
        // Alpha's episode 4 a day later, and Beta's on the target day with Beta's switch off. Only
        // Alpha 3 is expected at delay 1.
        saveEpisode("missing", 1, target);
        saveEpisode("alpha", 3, target);
        saveEpisode("alpha", 4, new Date(target.getTime() + DAY));
        saveEpisode("beta", 1, target);
        Preferences.getInstance().setEpisodeReleaseNotificationEnabled("beta", false);
        // With the global switch off, the first check posts nothing at all.
        Preferences.getInstance().setEpisodeReleaseNotificationEnabled(false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AlarmManager alarms = (AlarmManager) main.getSystemService(Context.ALARM_SERVICE);
        NotificationManager notifications = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        // The alarm MainActivity scheduled at start. Sending its PendingIntent runs the release
        // check just as the daily alarm would.
        PendingIntent releaseCheck = shadowOf(alarms).getNextScheduledAlarm().operation;

        releaseCheck.send();
        waitForTasks();
        assertEquals(0, shadowOf(notifications).getAllNotifications().size());

        Preferences.getInstance().setEpisodeReleaseNotificationEnabled(true);
        // Two runs on the same day still leave a single notification, so an episode is not
        // notified twice.
        for (int i = 0; i < 2; i++) {
            releaseCheck.send();
            waitForTasks();
        }
        List<Notification> posted = shadowOf(notifications).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals("Alpha", shadowOf(posted.get(0)).getContentTitle());
        assertEquals("Released Season 1, Episode 3", shadowOf(posted.get(0)).getContentText());
        // A day later Alpha's next episode comes too.
        Preferences.getInstance().setEpisodeNotificationDaysDelay(2);
        releaseCheck.send();
        waitForTasks();
        posted = shadowOf(notifications).getAllNotifications();
        // The earlier notification stays, so the list grows to two with the new one last.
        assertEquals(2, posted.size());
        assertEquals("Released Season 1, Episode 4", shadowOf(posted.get(1)).getContentText());
    }

    @Test
    public void releaseDateWindowRunsFromTheTrimmedDayToTheNextMidnight() throws Exception {
        // The format parses in the default time zone, the same one trim uses, so the trimmed value
        // equals that day's midnight.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date day = Util.trim(format.parse("2024-03-10 15:45:12.345"));
        assertEquals(format.parse("2024-03-10 00:00:00.000"), day);
        // Release times around the trimmed midnight: one millisecond before, exactly at it, one
        // millisecond before the next midnight, exactly at the next midnight, and one millisecond
        // after. Episode numbers 0 to 4 follow these offsets.
        long[] offsets = {-1, 0, DAY - 1, DAY, DAY + 1};
        for (int i = 0; i < offsets.length; i++) {
            saveEpisode("show", i, new Date(day.getTime() + offsets[i]));
        }
        Set<Integer> found = new TreeSet<>();
        for (Episode episode : episodesDao().getByReleaseDate(day)) {
            found.add(episode.getEpisode());
        }
        // Numbers 1, 2 and 3 are found, so the window includes both the trimmed midnight and the
        // next midnight, but nothing a millisecond outside them.
        assertEquals(new TreeSet<>(Arrays.asList(1, 2, 3)), found);
    }

    @Test
    public void perShowPreferencesDefaultToOnAndStandApartFromTheGlobalOnes() {
        Preferences preferences = Preferences.getInstance();
        // A fresh Preferences reports true for any show's switch and false for its notified flag.
        // Changing show "a" leaves show "b" and the global switch at their defaults.
        assertTrue(preferences.isEpisodeReleaseNotificationEnabled("a"));
        assertFalse(preferences.isEpisodeNotified("a"));
        preferences.setEpisodeReleaseNotificationEnabled("a", false);
        preferences.setEpisodeNotified("a", true);
        assertFalse(preferences.isEpisodeReleaseNotificationEnabled("a"));
        assertTrue(preferences.isEpisodeReleaseNotificationEnabled("b"));
        assertTrue(preferences.isEpisodeReleaseNotificationEnabled());
        assertFalse(preferences.isEpisodeNotified("b"));
        // The default home screen name is "none" and the default update interval is one day.
        assertEquals("none", preferences.getHomeSceenName());
        assertEquals(DAY, preferences.getUpdateDataShowInterval());
    }
}
