/*
 * Drives the app under Robolectric through adding a show, opening its details, refreshing, syncing
 * all shows and the sync on start, and checks the RestHelper conversions of JSON answers. Each
 * test builds activities, triggers a click, menu item or task, and then calls waitForTasks before
 * asserting on the DAOs, the preferences, toasts and list rows. Whether a screen fetches is
 * steered through the PROP_LAST_SYNC preference and the per-show last-fetched time. findEditText
 * and addThroughDialog fill in and confirm the add-show dialog after a menu or button click has
 * opened it.
 */
package com.zenvotec.drid.episodetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.text.format.DateFormat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.zenvotec.drid.episodetracker.activity.MainActivity;
import com.zenvotec.drid.episodetracker.activity.ShowDetailsActivity;
import com.zenvotec.drid.episodetracker.app.App;
import com.zenvotec.drid.episodetracker.app.Database;
import com.zenvotec.drid.episodetracker.app.Preferences;
import com.zenvotec.drid.episodetracker.db.ShowsDao;
import com.zenvotec.drid.episodetracker.dialog.AddShowDialog;
import com.zenvotec.drid.episodetracker.object.Episode;
import com.zenvotec.drid.episodetracker.object.Show;
import com.zenvotec.drid.episodetracker.task.ShowAddingTask;
import com.zenvotec.drid.episodetracker.task.ShowDetailsTask;
import com.zenvotec.drid.episodetracker.util.Const;
import com.zenvotec.drid.episodetracker.util.RestHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Arrays;

/**
 * J2 add a show, J4 show details, J5 refresh, J6 sync all, J17 sync at start, against the
 * epguides stand-in.
 */
public class ShowsApiTest extends AppTestBase {

    /**
     * Searches the view tree depth first and returns the first EditText it meets, or null when
     * there is none. The loop condition stops scanning siblings as soon as a child's subtree has
     * produced a match. A view that is neither an EditText nor a ViewGroup ends its branch at
     * once.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        EditText found = null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = findEditText(((ViewGroup) view).getChildAt(i));
        }
        return found;
    }

    /**
     * Expects the caller to have opened the add-show dialog already. The first wait lets the
     * dialog be found by its tag. The name goes into the first EditText in the dialog's window,
     * and the positive button submits it. The second wait lets the add finish before the caller
     * reads toasts or the database.
     */
    private static void addThroughDialog(MainActivity activity, String name) throws InterruptedException {
        waitForTasks();
        AddShowDialog dialog = (AddShowDialog) activity.getSupportFragmentManager().findFragmentByTag("add-show-dialog");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        findEditText(alert.getWindow().getDecorView()).setText(name);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForTasks();
    }

    @Test
    public void addShowFromMenuSavesItAtTheTopOfMyShows() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(activity).clickMenuItem(R.id.action_add_show);
        addThroughDialog(activity, "quietorbit");

        assertEquals("Show saved", ShadowToast.getTextOfLatestToast());
        Show show = Database.getInstance().getDao(ShowsDao.class).get("quietorbit");
        // Title and IMDb id are filled from the fetched info, not from the typed name quietorbit.
        assertEquals("Quiet Orbit", show.getTitle());
        assertEquals("tt0000102", show.getImdbId());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.show_list);
        assertEquals("Quiet Orbit", rows(list).get(0));
        assertEquals(View.GONE, activity.findViewById(R.id.no_shows_indicator).getVisibility());
    }

    @Test
    public void unknownShowOrNoNetworkFromTheButtonSavesNothing() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.fab).performClick();
        addThroughDialog(activity, "nosuchshow");

        assertEquals("Show not found", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Database.getInstance().getDao(ShowsDao.class).count());

        // No network: the retries end, and the error shows.
        try (ServerSocket closed = new ServerSocket(0)) {
            // The socket binds to a free port and is closed when the block ends, so http.proxyPort
            // then names a port nothing listens on and the second add's requests cannot connect.
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        activity.findViewById(R.id.fab).performClick();
        addThroughDialog(activity, "redcanyon");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("I/O error"));
        assertEquals(0, Database.getInstance().getDao(ShowsDao.class).count());
    }

    /**
     * commit writes the last-sync time before returning, so the next activity built reads the new
     * value.
     */
    private static void setLastSync(long time) {
        ((App) RuntimeEnvironment.getApplication()).getPreferences().edit()
                .putLong(Const.PROP_LAST_SYNC, time).commit();
    }

    @Test
    public void tappingAShowFetchesItsSeasonsNewestFirst() throws Exception {
        new ShowAddingTask(RuntimeEnvironment.getApplication()).execute("quietorbit");
        waitForTasks();
        // A last sync of now keeps MainActivity's start from syncing, so only the details screen
        // fetches the episodes.
        setLastSync(System.currentTimeMillis());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((RecyclerView) main.findViewById(R.id.show_list)).getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        ShowDetailsActivity details = Robolectric.buildActivity(ShowDetailsActivity.class, intent).setup().get();
        waitForTasks();

        assertEquals("Quiet Orbit", details.getSupportActionBar().getTitle());
        ViewPager pager = (ViewPager) details.findViewById(R.id.show_detail_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(Arrays.asList("Season 3", "Season 2", "Season 1"), Arrays.asList(
                pager.getAdapter().getPageTitle(0), pager.getAdapter().getPageTitle(1), pager.getAdapter().getPageTitle(2)));
        assertEquals(View.GONE, details.findViewById(R.id.progressbar).getVisibility());
        // The expected date goes through the same locale-dependent date format as the row text, so
        // the comparison holds under any default locale.
        String date = DateFormat.getDateFormat(details).format(new SimpleDateFormat("yyyy-MM-dd").parse("2099-01-12"));
        // Page 0 is season 3, because seasons run newest first. Within it, episode 2 comes before
        // episode 1, and the season has two rows.
        assertEquals("2 | Splashdown | " + date, rows(seasonPage(details, 0)).get(0));
        assertEquals(2, rows(seasonPage(details, 0)).size());
    }

    @Test
    public void detailsFetchOnlyWhenTheStoredDataIsOlderThanTheInterval() throws Exception {
        new ShowAddingTask(RuntimeEnvironment.getApplication()).execute("harborlights");
        waitForTasks();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowDetailsActivity.class)
                .putExtra(ShowDetailsActivity.SHOW_ID, "harborlights").putExtra(ShowDetailsActivity.SEASON_NUMBER, 1);
        long interval = Preferences.getInstance().getUpdateDataShowInterval();
        // One second ago is inside the update interval, so opening the details must not fetch and
        // the episode count stays 0.
        Preferences.getInstance().setShowDetailsLastFetched("harborlights", System.currentTimeMillis() - 1000);
        Robolectric.buildActivity(ShowDetailsActivity.class, intent).setup();
        waitForTasks();
        assertEquals(0, episodesDao().getEpisodesCount("harborlights"));

        // Moving the last fetch one second beyond the interval makes the next opening fetch all
        // six episodes.
        Preferences.getInstance().setShowDetailsLastFetched("harborlights", System.currentTimeMillis() - interval - 1000);
        Robolectric.buildActivity(ShowDetailsActivity.class, intent).setup();
        waitForTasks();
        assertEquals(6, episodesDao().getEpisodesCount("harborlights"));
        // Opened from an episode row of season 1: the last page, as seasons run newest first.
        ShowDetailsActivity details = Robolectric.buildActivity(ShowDetailsActivity.class, intent).setup().get();
        assertEquals(1, ((ViewPager) details.findViewById(R.id.show_detail_pager)).getCurrentItem());
    }

    @Test
    public void refreshFetchesAgainInsideTheInterval() throws Exception {
        // The catalogue is copied to a temp file so that edits leave the shared stub untouched.
        // REPLACE_EXISTING is needed because createTempFile has already created the target, which
        // Files.copy would otherwise refuse.
        Path catalogue = Files.createTempFile("catalogue", ".tsv");
        Files.copy(Paths.get("stubs/epguides/catalogue.tsv"), catalogue, StandardCopyOption.REPLACE_EXISTING);
        HttpServer standIn = useStandIn(catalogue);
        addShowWithEpisodes("redcanyon");
        ShowDetailsActivity details = openDetails("redcanyon");
        String text = new String(Files.readAllBytes(catalogue), StandardCharsets.UTF_8);
        // An episode is renamed in the served copy after the details are open. Seeing the new name
        // then shows that the refresh fetched again, although the last fetch is still inside the
        // interval.
        Files.write(catalogue, text.replace("Rimrock", "Rimrock Revisited").getBytes(StandardCharsets.UTF_8));

        shadowOf(details).clickMenuItem(R.id.action_refresh);
        waitForTasks();
        // The server is stopped only after the wait, once the refresh has read the changed
        // catalogue.
        standIn.stop(0);
        assertEquals("Rimrock Revisited", episodesDao().get("redcanyon", 2, 1).getEpisodeName());
        // Row 1 of page 0 is season 2 episode 1, which sits below episode 2 in newest-first order.
        assertTrue(rows(seasonPage(details, 0)).get(1)
                .startsWith("1 | Rimrock Revisited"));
    }

    @Test
    public void aFetchKeepsTheStoredEpisodesAndTheirWatchedMarks() throws Exception {
        Show show = addShowWithEpisodes("harborlights");
        Episode first = episodesDao().get("harborlights", 1, 1);
        first.setWatched(true);
        episodesDao().save(first);

        // A second fetch of the same show must update in place: the watched mark, the local id and
        // the count of six all survive.
        new ShowDetailsTask(RuntimeEnvironment.getApplication()).execute(show);
        waitForTasks();
        Episode again = episodesDao().get("harborlights", 1, 1);
        assertTrue(again.getData().isWatched());
        assertEquals(first.getIdAndroid(), again.getIdAndroid());
        assertEquals(6, episodesDao().getEpisodesCount("harborlights"));
        // Each episode's user data carries its episode id, so the next one to see is found.
        assertEquals(episodesDao().get("harborlights", 1, 2), episodesDao().getNextToSee("harborlights", false));
    }

    @Test
    public void syncAllFetchesEverySavedShowAndRecordsIt() throws Exception {
        new ShowAddingTask(RuntimeEnvironment.getApplication()).execute("harborlights");
        new ShowAddingTask(RuntimeEnvironment.getApplication()).execute("redcanyon");
        waitForTasks();
        // One second ago is under a day, so building MainActivity does not sync, and no episodes
        // exist until Sync all is chosen.
        long before = System.currentTimeMillis() - 1000;
        setLastSync(before);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForTasks();
        assertEquals(0, episodesDao().count());

        shadowOf(main).clickMenuItem(R.id.action_sync_all);
        waitForTasks();
        // Sync all fetches both saved shows, six and four episodes, and moves PROP_LAST_SYNC past
        // the earlier value.
        assertEquals(6, episodesDao().getEpisodesCount("harborlights"));
        assertEquals(4, episodesDao().getEpisodesCount("redcanyon"));
        assertTrue(main.getAppContext().getPreferences().getLong(Const.PROP_LAST_SYNC, 0) > before);
    }

    @Test
    public void startSyncsOnlyWhenTheLastSyncIsOverADayOld() throws Exception {
        new ShowAddingTask(RuntimeEnvironment.getApplication()).execute("redcanyon");
        waitForTasks();
        // The one-minute margins put the two last-sync times clearly on either side of the one-day
        // limit. The first start therefore skips the sync, and the second fetches Red Canyon's
        // four episodes.
        setLastSync(System.currentTimeMillis() - Const.ONE_DAY_MILIS + 60000);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForTasks();
        assertEquals(0, episodesDao().count());

        setLastSync(System.currentTimeMillis() - Const.ONE_DAY_MILIS - 60000);
        Robolectric.buildActivity(MainActivity.class).setup();
        waitForTasks();
        assertEquals(4, episodesDao().count());
    }

    @Test
    public void infoAnswersWithAnErrorOrAMissingFieldGiveNoShow() {
        // convertShow yields null for an error answer and for an answer missing the title. It
        // builds a Show only when the guide name, IMDb id and title are all present.
        assertNull(RestHelper.convertShow(json("{'error': 'not found'}")));
        assertNull(RestHelper.convertShow(json("{'epguide_name': 'a', 'imdb_id': 'tt1'}")));
        Show show = RestHelper.convertShow(json("{'epguide_name': 'a', 'imdb_id': 'tt1', 'title': 'A'}"));
        assertEquals(Arrays.asList("a", "tt1", "A"), Arrays.asList(show.getEpguideName(), show.getImdbId(), show.getTitle()));
    }

    @Test
    public void episodesAreReleasedAtLocalMidnightOfTheirDate() throws Exception {
        Episode episode = RestHelper.convertEpisode(json("{'season': 2, 'number': 3, 'title': 'T',"
                + " 'release_date': '2024-02-29', 'show': {'epguide_name': 'a'}}"));
        // The date-only release field is read as midnight in the default time zone, the same zone
        // that the expected SimpleDateFormat parse uses.
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse("2024-02-29 00:00:00.000"), episode.getReleaseDate());
        assertEquals(Arrays.asList("a", 2, 3, "T"), Arrays.asList(episode.getEpguideName(), episode.getSeason(),
                episode.getEpisode(), episode.getEpisodeName()));
    }

    /**
     * Gson's JsonParser reads leniently, which lets the test texts use single-quoted names and
     * strings.
     */
    private static JsonObject json(String text) {
        return new JsonParser().parse(text).getAsJsonObject();
    }
}
