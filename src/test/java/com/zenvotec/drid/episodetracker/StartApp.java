/*
 * Starts the app under Robolectric and prints what the first screen shows, without asserting
 * anything: the action bar title, each sidebar row, the version text, the content fragment's class
 * name and the rows of its show list.
 */
package com.zenvotec.drid.episodetracker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvotec.drid.episodetracker.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start, not a test: Robolectric, the app's host here, creates App from the manifest
 * and launches MainActivity, and this prints what the first screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling the main looper runs the work posted during setup before any view is read.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        RecyclerView sidebar = (RecyclerView) activity.findViewById(R.id.main_sidebar);
        for (String row : AppTestBase.rows(sidebar)) {
            System.out.println("Sidebar: " + row);
        }
        System.out.println(AppTestBase.texts(activity.findViewById(R.id.version_number)));
        View home = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView();
        System.out.println("Home list: " + activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content).getClass().getSimpleName());
        RecyclerView list = (RecyclerView) home.findViewById(R.id.show_list);
        for (String row : AppTestBase.rows(list)) {
            System.out.println("  " + row);
        }
        View noShows = home.findViewById(R.id.no_shows_indicator);
        // The null check keeps the print from failing when the content view has no such indicator.
        // The line prints only while the indicator is visible.
        if (noShows != null && noShows.getVisibility() == View.VISIBLE) {
            System.out.println("  (no-shows image)");
        }
    }
}
