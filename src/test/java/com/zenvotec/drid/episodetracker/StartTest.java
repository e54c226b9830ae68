/*
 * Checks what MainActivity shows and schedules on its first start, and how the navigation drawer
 * swaps the content fragment. The first test also polls the log for the analytics screen view. The
 * second clicks sidebar rows in turn, then delivers an activity result, and after each step checks
 * that the drawer has closed.
 */
package com.zenvotec.drid.episodetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.zenvotec.drid.episodetracker.activity.GeneralSettingsActivity;
import com.zenvotec.drid.episodetracker.activity.MainActivity;
import com.zenvotec.drid.episodetracker.app.App;
import com.zenvotec.drid.episodetracker.app.Database;
import com.zenvotec.drid.episodetracker.app.Preferences;
import com.zenvotec.drid.episodetracker.fragment.EpisodesFragment;
import com.zenvotec.drid.episodetracker.fragment.NextToWatchFragment;
import com.zenvotec.drid.episodetracker.fragment.ShowsListFragment;
import com.zenvotec.drid.episodetracker.util.Const;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

/**
 * J1 start and J19 drawer navigation.
 */
public class StartTest extends AppTestBase {

    @Test
    public void startShowsDrawerVersionAndMyShows() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForTasks();

        assertTrue(activity.getApplication() instanceof App);
        // Both results are unused, so these calls only need to return without throwing once the
        // app has started.
        Database.getInstance();
        Preferences.getInstance();
        RecyclerView sidebar = (RecyclerView) activity.findViewById(R.id.main_sidebar);
        // On a fresh database with no shows saved, the sidebar has five rows in this order and the
        // no-shows image is visible.
        assertEquals(5, sidebar.getAdapter().getItemCount());
        assertEquals(Arrays.asList("My shows", "Released episodes", "Next to watch", "Import my data", "Export my data"),
                rows(sidebar));
        assertEquals("Version: 1.0", ((TextView) activity.findViewById(R.id.version_number)).getText().toString());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content) instanceof ShowsListFragment);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_shows_indicator).getVisibility());
        // StartupSetup: the release check is scheduled and the first sync recorded.
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        assertEquals(1, shadowOf(alarms).getScheduledAlarms().size());
        assertTrue(activity.getAppContext().getPreferences().getLong(Const.PROP_LAST_SYNC, 0) > 0);
        // TrackingActivity's screen view reaches the analytics library, which drops it for want of
        // a tracking id.
        boolean screenView = false;
        // The screen-view entry can arrive after setup returns. The loop therefore checks the GAv4
        // log every 10 ms for up to ten seconds and ORs each match into screenView.
        for (long end = System.currentTimeMillis() + 10000; !screenView && System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4")) {
                screenView |= item.msg.contains("cd=MainActivity,") && item.msg.contains("t=screenview");
            }
        }
        assertTrue(screenView);
    }

    @Test
    public void sidebarRowsPutTheirListInTheContentAndCloseTheDrawer() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.main_drawer);
        RecyclerView sidebar = (RecyclerView) activity.findViewById(R.id.main_sidebar);
        // The two arrays pair by index: row 1 must show EpisodesFragment, row 2
        // NextToWatchFragment, and row 0 ShowsListFragment again. The last pass therefore checks
        // the return to My shows.
        Class<?>[] lists = {EpisodesFragment.class, NextToWatchFragment.class, ShowsListFragment.class};
        int[] rows = {1, 2, 0};
        for (int i = 0; i < rows.length; i++) {
            // Each pass reopens the drawer first, since the previous click is expected to have
            // closed it.
            drawer.openDrawer(GravityCompat.START);
            waitForTasks();
            sidebar.findViewHolderForAdapterPosition(rows[i]).itemView.performClick();
            waitForTasks();
            assertEquals(lists[i], activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getClass());
            assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        }
        // A result from a screen started for one closes the drawer too.
        Intent settings = new Intent(activity, GeneralSettingsActivity.class);
        // receiveResult delivers RESULT_OK for this intent as if the settings screen had finished.
        // The drawer is opened before that so its closing can be observed.
        activity.startActivityForResult(settings, 1);
        drawer.openDrawer(GravityCompat.START);
        waitForTasks();
        shadowOf(activity).receiveResult(settings, Activity.RESULT_OK, null);
        waitForTasks();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
    }
}
