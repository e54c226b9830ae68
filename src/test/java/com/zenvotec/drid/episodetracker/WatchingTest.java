/*
 * Checks marking episodes watched, the released and next-to-watch lists, the order of My shows,
 * removing a show, the loading screen, and the DAO's next-to-see lookups. Tests save shows with
 * their episodes first, act through views, menu items, tasks or the event bus, and then assert on
 * the database and on list rows. Helpers read a row's episode-number colour and the resource id an
 * icon was made from, and switch lists through the sidebar. Mark-all and remove go through
 * LoadingActivity, which the tests build from the started intent and expect to finish.
 */
package com.zenvotec.drid.episodetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenvotec.drid.episodetracker.activity.LoadingActivity;
import com.zenvotec.drid.episodetracker.activity.MainActivity;
import com.zenvotec.drid.episodetracker.activity.ShowDetailsActivity;
import com.zenvotec.drid.episodetracker.app.Database;
import com.zenvotec.drid.episodetracker.app.Preferences;
import com.zenvotec.drid.episodetracker.db.ShowsDao;
import com.zenvotec.drid.episodetracker.event.LoadingEvent;
import com.zenvotec.drid.episodetracker.object.Episode;
import com.zenvotec.drid.episodetracker.object.Show;
import com.zenvotec.drid.episodetracker.task.DeleteShowTask;
import com.zenvotec.drid.episodetracker.task.MarkAllWatchedTask;
import com.zenvotec.droid.core.util.EventBus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

/**
 * J3 my shows, J7 mark an episode, J8 mark all watched, J9 released episodes, J10 next to watch,
 * J11 remove a show, J18 loading screen.
 */
public class WatchingTest extends AppTestBase {

    /**
     * The episode number's background must be a ColorDrawable. Its colour is what the tests
     * compare with the Tomato, YellowGreen and Khaki resources.
     */
    private static int colour(View row) {
        return ((ColorDrawable) row.findViewById(R.id.episode_number).getBackground()).getColor();
    }

    /**
     * Robolectric records the resource id each drawable was created from, which lets the icon be
     * compared with an R.drawable id.
     */
    private static int icon(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static int colourOf(int id) {
        return RuntimeEnvironment.getApplication().getResources().getColor(id);
    }

    /**
     * Clicks the sidebar row at this child index, waits for the fragment swap, and returns the new
     * content's list, which every one of these lists exposes as R.id.show_list.
     */
    private static RecyclerView sidebarList(MainActivity main, int row) throws InterruptedException {
        ((RecyclerView) main.findViewById(R.id.main_sidebar)).getChildAt(row).performClick();
        waitForTasks();
        return (RecyclerView) main.findViewById(R.id.show_list);
    }

    @Test
    public void seenButtonTogglesAReleasedEpisodeAndRefusesAnUnreleasedOne() throws Exception {
        addShowWithEpisodes("quietorbit");
        ShowDetailsActivity details = openDetails("quietorbit");
        // quietorbit has three seasons shown newest first, so page 1 is season 2. Its first row,
        // episode 2, is released and unwatched.
        View released = seasonPage(details, 1).getChildAt(0); // season 2, episode 2
        assertEquals(colourOf(R.color.Tomato), colour(released));

        // Each click flips the watched flag in the database with no wait in between, and updates
        // the row's colour and icon.
        released.findViewById(R.id.imagebutton_mark_seen).performClick();
        assertTrue(episodesDao().get("quietorbit", 2, 2).getData().isWatched());
        assertEquals(colourOf(R.color.YellowGreen), colour(released));
        assertEquals(R.drawable.ic_visibility_off_grey, icon(released, R.id.imagebutton_mark_seen));
        released.findViewById(R.id.imagebutton_mark_seen).performClick();
        assertFalse(episodesDao().get("quietorbit", 2, 2).getData().isWatched());
        assertEquals(R.drawable.ic_visibility_grey, icon(released, R.id.imagebutton_mark_seen));

        // Page 0 is season 3 and its first row is episode 2. Clicking an unreleased episode only
        // shows the toast, and the row keeps the Khaki colour.
        View unreleased = seasonPage(details, 0).getChildAt(0); // season 3, in 2099
        unreleased.findViewById(R.id.imagebutton_mark_seen).performClick();
        assertEquals("This episode can't be marked: it is not released yet", ShadowToast.getTextOfLatestToast());
        assertFalse(episodesDao().get("quietorbit", 3, 2).getData().isWatched());
        assertEquals(colourOf(R.color.Khaki), colour(unreleased));
    }

    @Test
    public void longPressMarksThisAndEveryEarlierEpisodeBehindTheLoadingScreen() throws Exception {
        addShowWithEpisodes("harborlights");
        ShowDetailsActivity details = openDetails("harborlights");
        // For this two-season show page 0 is season 2, and newest first puts episode 2 in row 1
        // and episode 3 in row 0.
        View episode2 = seasonPage(details, 0).getChildAt(1); // season 2, episode 2
        assertTrue(episode2.findViewById(R.id.imagebutton_mark_seen).performLongClick());
        Intent loading = shadowOf(details).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        // The long press hands the work to LoadingActivity. Built from the started intent, that
        // screen is expected to have finished once the wait ends.
        LoadingActivity loadingActivity = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
        waitForTasks();

        assertTrue(loadingActivity.isFinishing());
        for (Episode episode : episodesDao().get("harborlights")) {
            // Exactly season 1 and season 2 up to episode 2 must be watched. Episode 3 stays
            // unwatched and its row stays Tomato.
            boolean earlier = episode.getSeason() == 1 || episode.getEpisode() <= 2;
            assertEquals(episode.toString(), earlier, episode.getData().isWatched());
        }
        assertEquals(colourOf(R.color.YellowGreen), colour(seasonPage(details, 0).getChildAt(1)));
        assertEquals(colourOf(R.color.Tomato), colour(seasonPage(details, 0).getChildAt(0)));
        // A watched episode's long press does nothing.
        assertFalse(seasonPage(details, 0).getChildAt(1).findViewById(R.id.imagebutton_mark_seen).performLongClick());
        assertNull(shadowOf(details).getNextStartedActivity());
    }

    @Test
    public void releasedEpisodesListsNewestFirstAndOpensTheirSeason() throws Exception {
        addShowWithEpisodes("redcanyon");
        addShowWithEpisodes("harborlights");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = sidebarList(main, 1);

        // Eight rows are Red Canyon's two released season 1 episodes plus all six of Harbor
        // Lights. Red Canyon's season 2 is left out as unreleased.
        assertEquals(8, list.getAdapter().getItemCount());
        List<String> rows = rows(list);
        assertEquals(Arrays.asList("Flash Flood | Season 1, Episode 2, Release date 10/05",
                "Dust Road | Season 1, Episode 1, Release date 03/05",
                "Beacon | Season 2, Episode 3, Release date 20/04"), rows.subList(0, 3));
        // Row 2 is Harbor Lights season 2 episode 3. Its seen flag marks the episode without
        // opening anything, while a click on the row itself opens the details at that season.
        View row = list.getChildAt(2);
        row.findViewById(R.id.seen_flag).performClick();
        assertTrue(episodesDao().get("harborlights", 2, 3).getData().isWatched());
        assertEquals(R.drawable.ic_visibility_off_grey, icon(row, R.id.seen_flag));

        row.performClick();
        Intent details = shadowOf(main).getNextStartedActivity();
        assertEquals("harborlights", details.getStringExtra(ShowDetailsActivity.SHOW_ID));
        assertEquals(2, details.getIntExtra(ShowDetailsActivity.SEASON_NUMBER, -1));

        // A show saved again while the list is shown reloads it.
        Show show = addShowWithEpisodes("quietorbit");
        Database.getInstance().getDao(ShowsDao.class).save(show);
        // The five added rows are Quiet Orbit's released episodes: 13 minus the earlier 8.
        assertEquals(13, list.getAdapter().getItemCount());
    }

    @Test
    public void nextToWatchSwapsInTheNextEpisodeOrDropsTheShow() throws Exception {
        addShowWithEpisodes("redcanyon");
        addShowWithEpisodes("harborlights");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = sidebarList(main, 2);
        assertEquals(Arrays.asList("Dust Road | Season 1, Episode 1, Release date 03/05",
                "Low Tide | Season 1, Episode 1, Release date 04/03"), rows(list));

        // Marking Dust Road, Red Canyon's first episode, replaces the show's row with its next
        // episode, Flash Flood.
        list.getChildAt(0).findViewById(R.id.seen_flag).performClick();
        waitForTasks();
        assertEquals("Flash Flood | Season 1, Episode 2, Release date 10/05", rows(list).get(0));
        // Red Canyon's next one is not released yet: the row goes.
        list.getChildAt(0).findViewById(R.id.seen_flag).performClick();
        waitForTasks();
        assertEquals(Arrays.asList("Low Tide | Season 1, Episode 1, Release date 04/03"), rows(list));
    }

    @Test
    public void myShowsPutsFullyWatchedShowsLastOrHidesThem() throws Exception {
        addShowWithEpisodes("redcanyon");
        addShowWithEpisodes("harborlights");
        // MarkAllWatchedTask marks the given episode and every earlier one. Starting from Harbor
        // Lights' episode 2x3 that is the whole show; starting from Red Canyon's first episode it
        // is one of four.
        new MarkAllWatchedTask().execute(episodesDao().get("harborlights", 2, 3));
        new MarkAllWatchedTask().execute(episodesDao().get("redcanyon", 1, 1));
        waitForTasks();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.show_list);

        // Fully watched Harbor Lights sorts after Red Canyon, whose progress bar reads 1 of 4.
        assertEquals(Arrays.asList("Red Canyon", "Harbor Lights"), rows(list));
        ProgressBar progress = (ProgressBar) list.getChildAt(0).findViewById(R.id.seen_progress);
        assertEquals(Arrays.asList(1, 4), Arrays.asList(progress.getProgress(), progress.getMax()));
        assertEquals(View.GONE, main.findViewById(R.id.no_shows_indicator).getVisibility());

        Preferences.getInstance().setHideSeenAllShows(true);
        // A new activity is built so the list is loaded again under the hide setting.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(Arrays.asList("Red Canyon"), rows((RecyclerView) main.findViewById(R.id.show_list)));
    }

    @Test
    public void removeDeletesTheShowAndItsEpisodesBehindTheLoadingScreen() throws Exception {
        addShowWithEpisodes("redcanyon");
        addShowWithEpisodes("harborlights");
        // MainActivity is left paused behind the details screen, so resuming it later must reload
        // the lists without the removed show.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
        ShowDetailsActivity details = openDetails("harborlights");

        shadowOf(details).clickMenuItem(R.id.action_remove);
        assertTrue(details.isFinishing());
        Intent loading = shadowOf(details).getNextStartedActivity();
        LoadingActivity loadingActivity = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
        waitForTasks();
        assertTrue(loadingActivity.isFinishing());
        assertNull(Database.getInstance().getDao(ShowsDao.class).get("harborlights"));
        assertEquals(0, episodesDao().getEpisodesCount("harborlights"));

        main.resume();
        waitForTasks();
        assertEquals(Arrays.asList("Red Canyon"), rows((RecyclerView) main.get().findViewById(R.id.show_list)));
        // After the removal, the released list holds Red Canyon's two released episodes and next
        // to watch holds its single row.
        assertEquals(2, sidebarList(main.get(), 1).getAdapter().getItemCount());
        assertEquals(1, sidebarList(main.get(), 2).getAdapter().getItemCount());
    }

    @Test
    public void loadingEventOpensOneLoadingScreenAndClosesIt() throws Exception {
        addShowWithEpisodes("redcanyon");
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup().pause();
        ShowDetailsActivity details = openDetails("redcanyon");

        // Only the resumed details screen answers the false event by starting LoadingActivity,
        // while the paused MainActivity starts nothing. The true event then finishes the open
        // loading screen.
        EventBus.Instance.post(new LoadingEvent(false));
        Intent loading = shadowOf(details).getNextStartedActivity();
        assertEquals(LoadingActivity.class.getName(), loading.getComponent().getClassName());
        assertNull(shadowOf(main.get()).getNextStartedActivity());
        LoadingActivity loadingActivity = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();
        assertFalse(loadingActivity.isFinishing());
        EventBus.Instance.post(new LoadingEvent(true));
        assertTrue(loadingActivity.isFinishing());
    }

    @Test
    public void nextToSeeIsTheFirstUnwatchedAndLeavesOutUnreleasedUnlessAsked() throws Exception {
        addShowWithEpisodes("redcanyon");
        // With nothing watched, the first episode is next. Once season 1 is watched, season 2's
        // unreleased first episode counts only when unreleased episodes are asked for. A fully
        // watched or unknown show gives null.
        assertEquals(episodesDao().get("redcanyon", 1, 1), episodesDao().getNextToSee("redcanyon", false));
        new MarkAllWatchedTask().execute(episodesDao().get("redcanyon", 1, 2));
        waitForTasks();
        assertNull(episodesDao().getNextToSee("redcanyon", false));
        assertEquals(episodesDao().get("redcanyon", 2, 1), episodesDao().getNextToSee("redcanyon", true));
        new MarkAllWatchedTask().execute(episodesDao().get("redcanyon", 2, 2));
        waitForTasks();
        assertNull(episodesDao().getNextToSee("redcanyon", true));
        assertNull(episodesDao().getNextToSee("nosuchshow", true));
    }

    @Test
    public void aShowAddedAgainKeepsItsEpisodeIdsAndShowIdLookups() throws Exception {
        // The show is deleted first and added twice afterwards. This checks that lookups by show
        // id and next-to-see still match the stored episode ids.
        new DeleteShowTask().execute(addShowWithEpisodes("redcanyon"));
        waitForTasks();
        addShowWithEpisodes("redcanyon");
        // Fetched again, the episodes take up the user data rows that the removal left.
        Show show = addShowWithEpisodes("redcanyon");
        assertEquals(episodesDao().get("redcanyon", 1, 1).getIdAndroid(),
                episodesDao().getNextToSee("redcanyon", false).getIdAndroid());
        assertEquals(4, episodesDao().getByShow(show.getIdAndroid()).size());
        assertFalse(episodesDao().hasSeenAllEpisodesOfShow(show.getIdAndroid()));
        // Marking from Red Canyon's last episode, 2x2, covers all four, so
        // hasSeenAllEpisodesOfShow turns true.
        new MarkAllWatchedTask().execute(episodesDao().get("redcanyon", 2, 2));
        waitForTasks();
        assertTrue(episodesDao().hasSeenAllEpisodesOfShow(show.getIdAndroid()));
    }
}
