/*
 * Sets up and tears down every test. The first test starts a local epguides server and routes the
 * app's plain HTTP to it through the JVM proxy properties. Before each test, every AsyncTask is
 * sent to one shared background thread, with a counter of unfinished tasks. After each test the
 * base waits for those tasks, closes the database, clears the Database and Preferences singletons
 * and gives EventBus a new Bus, so later tests start without this test's objects or subscribers.
 * Static helpers read view texts, add a show with its episodes, and open the details screen.
 */
package com.zenvotec.drid.episodetracker;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Bus;
import com.sun.net.httpserver.HttpServer;
import com.zenvotec.drid.episodetracker.activity.ShowDetailsActivity;
import com.zenvotec.drid.episodetracker.app.Database;
import com.zenvotec.drid.episodetracker.app.Preferences;
import com.zenvotec.drid.episodetracker.db.EpisodesDao;
import com.zenvotec.drid.episodetracker.db.ShowsDao;
import com.zenvotec.drid.episodetracker.object.Show;
import com.zenvotec.drid.episodetracker.task.ShowAddingTask;
import com.zenvotec.drid.episodetracker.task.ShowDetailsTask;
import com.zenvotec.droid.core.util.EventBus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import epguides.EpguidesServer;

/**
 * Runs the app under Robolectric with the epguides stand-in on a free port of this machine, and
 * AsyncTasks on a real background thread that the tests can wait for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /**
     * Counts tasks that have been handed over but not yet finished, and waitForTasks polls it. The
     * increment happens before the task is queued, so a wait can never see zero while a task is
     * still pending.
     */
    private static final AtomicInteger runningTasks = new AtomicInteger();
    /**
     * A single thread runs the tasks one at a time in submission order, so two tasks never
     * overlap.
     */
    private static final ExecutorService background = Executors.newSingleThreadExecutor();
    /**
     * Static, so it outlives each test and is started only while the field is still null.
     */
    private static HttpServer server;

    @Before
    public void setUpHost() throws IOException {
        if (server == null) {
            server = useStandIn(Paths.get("stubs/epguides/catalogue.tsv"));
        }
        // Only doInBackground work goes to the background thread. The onPostExecute parts are
        // posted to the main looper, which runs them only when a test idles it, as waitForTasks
        // does.
        ShadowPausedAsyncTask.overrideExecutor(task -> {
            runningTasks.incrementAndGet();
            background.execute(() -> {
                try {
                    task.run();
                } finally {
                    // Decremented in finally, so a task that throws still counts as done and
                    // waitForTasks does not hang until its time limit.
                    runningTasks.decrementAndGet();
                }
            });
        });
    }

    /**
     * Starts a stand-in on the catalogue and points the app's HTTP at it, as the README's start does.
     */
    protected static HttpServer useStandIn(Path catalogue) throws IOException {
        // Port 0 lets the system pick a free port, which is then read back from the server's
        // address.
        HttpServer standIn = EpguidesServer.start(0, catalogue);
        // With http.proxyHost and http.proxyPort set, the JVM's plain HTTP connections go to this
        // server whatever host the app asks for.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(standIn.getAddress().getPort()));
        return standIn;
    }

    @After
    public void resetSingletons() throws Exception {
        // Tasks are drained first, because one still running could touch the database or post on
        // the bus after they are reset.
        waitForTasks();
        Database.getInstance().close();
        // Static instance fields are cleared by reflection, so this test's Database and
        // Preferences objects are not kept for the next test.
        setField(Database.class, null, "instance", null);
        setField(Preferences.class, null, "instance", null);
        // EventBus.Instance itself stays, but its bus field gets a new Otto Bus. This drops every
        // subscriber registered during the test, including activities that were never paused.
        setField(EventBus.class, EventBus.Instance, "bus", new Bus());
        // Points HTTP back at the shared server in case the test switched to another one through
        // useStandIn.
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
    }

    private static void setField(Class<?> type, Object owner, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    /**
     * Waits until every AsyncTask has run, its onPostExecute included.
     */
    protected static void waitForTasks() throws InterruptedException {
        // Twenty-second limit; once it passes, the assertion below fails the test instead of
        // letting it wait forever.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // The count is checked both before and after idling the main looper. Code run by the
            // idle, such as onPostExecute, may start new tasks, so the method returns only when
            // the count is still zero after the queue has been drained.
            if (runningTasks.get() == 0) {
                shadowOf(Looper.getMainLooper()).idle();
                if (runningTasks.get() == 0) {
                    return;
                }
            }
            assertTrue("background tasks still running", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /**
     * The texts a view shows, its children's joined with " | ".
     */
    static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String child = texts(((ViewGroup) view).getChildAt(i));
                // The separator goes only between non-empty parts. Children "A", "" and "B" give
                // "A | B", and an empty first child adds nothing. A view that is neither a
                // TextView nor a ViewGroup gives "".
                text.append(text.length() > 0 && !child.isEmpty() ? " | " : "").append(child);
            }
        }
        return text.toString();
    }

    /**
     * The texts of each row a list shows.
     */
    static List<String> rows(RecyclerView list) {
        List<String> rows = new ArrayList<>();
        // Only the rows attached at the moment are read; rows that are not laid out do not appear.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(texts(list.getChildAt(i)));
        }
        return rows;
    }

    /**
     * Adds a show of the stand-in's catalogue and fetches its episodes, as the app's tasks do.
     */
    static Show addShowWithEpisodes(String name) throws InterruptedException {
        // Each step waits for its tasks, because ShowDetailsTask needs the show that
        // ShowAddingTask has just stored.
        new ShowAddingTask(RuntimeEnvironment.getApplication()).execute(name);
        waitForTasks();
        Show show = Database.getInstance().getDao(ShowsDao.class).get(name);
        new ShowDetailsTask(RuntimeEnvironment.getApplication()).execute(show);
        waitForTasks();
        return show;
    }

    static EpisodesDao episodesDao() {
        return Database.getInstance().getDao(EpisodesDao.class);
    }

    static ShowDetailsActivity openDetails(String name) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowDetailsActivity.class)
                .putExtra(ShowDetailsActivity.SHOW_ID, name);
        // setup() takes the activity through create, start, post-create, resume and visible before
        // it is returned.
        return Robolectric.buildActivity(ShowDetailsActivity.class, intent).setup().get();
    }

    /**
     * The episode list of one page of the details' season pager.
     */
    static RecyclerView seasonPage(ShowDetailsActivity details, int page) {
        ViewPager pager = (ViewPager) details.findViewById(R.id.show_detail_pager);
        // Pages count from 0; instantiateItem gives the fragment for that page.
        Fragment fragment = (Fragment) pager.getAdapter().instantiateItem(pager, page);
        return (RecyclerView) fragment.getView().findViewById(R.id.episode_list);
    }
}
