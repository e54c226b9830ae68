package com.zenvotec.drid.episodetracker;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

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
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("Action bar: " + activity.getSupportActionBar().getTitle());
        RecyclerView sidebar = (RecyclerView) activity.findViewById(R.id.main_sidebar);
        for (int i = 0; i < sidebar.getChildCount(); i++) {
            System.out.println("Sidebar: " + texts(sidebar.getChildAt(i)));
        }
        System.out.println(texts(activity.findViewById(R.id.version_number)));
        View home = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_content).getView();
        System.out.println("Home list: " + activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_content).getClass().getSimpleName());
        RecyclerView list = (RecyclerView) home.findViewById(R.id.show_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + texts(list.getChildAt(i)));
        }
        View noShows = home.findViewById(R.id.no_shows_indicator);
        if (noShows != null && noShows.getVisibility() == View.VISIBLE) {
            System.out.println("  (no-shows image)");
        }
    }

    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = texts(((ViewGroup) view).getChildAt(i));
                text.append(text.length() > 0 && !child.isEmpty() ? " | " : "").append(child);
            }
        }
        return text.toString();
    }
}
