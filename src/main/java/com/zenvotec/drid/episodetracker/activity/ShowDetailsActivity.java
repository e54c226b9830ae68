/*
 * Shows one show's seasons in a ViewPager under a background image taken from the show's thumbnail
 * URL. The show is identified by its epguide name, and an optional season to open is read from the
 * launching intent or from saved state. The show is then loaded from ShowsDao. On creation it
 * fetches fresh episode data through ShowDetailsTask only when the stored last-fetch time is older
 * than the configured interval. The refresh menu item forces that fetch. A
 * RefreshShowEpisodesEvent for the same show redraws the pager and hides the progress bar once
 * seasons exist. The menu also opens per-show settings or the show's IMDb page, or removes the
 * show.
 */
package com.zenvotec.drid.episodetracker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenvotec.drid.episodetracker.R;
import com.zenvotec.drid.episodetracker.adapter.SeasonsPagerAdapter;
import com.zenvotec.drid.episodetracker.app.Database;
import com.zenvotec.drid.episodetracker.app.Preferences;
import com.zenvotec.drid.episodetracker.db.ShowsDao;
import com.zenvotec.drid.episodetracker.event.LoadingEvent;
import com.zenvotec.drid.episodetracker.event.RefreshShowEpisodesEvent;
import com.zenvotec.drid.episodetracker.object.Show;
import com.zenvotec.drid.episodetracker.task.DeleteShowTask;
import com.zenvotec.drid.episodetracker.task.ShowDetailsTask;
import com.zenvotec.droid.core.util.EventBus;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

public class ShowDetailsActivity extends BaseActivity {

    /**
     * This activity stores the epguide name as a String under this key. ShowSettingsActivity reads
     * the same key as a long id.
     */
    public static final String SHOW_ID = "show_epguidename";
    public static final String SEASON_NUMBER = "season_number";
    private Show show;
    /**
     * -1 means no season was requested, and the pager stays on its default page.
     */
    private int seasonNumber = -1;
    private SeasonsPagerAdapter adapter;
    private ViewPager pager;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_show_details);

        initVariables(savedInstanceState);

        // show is null either when no name was supplied or when the DAO has no show with that
        // name.
        if (show == null) {
            finish();
        } else {
            initLayout();
            // false means the fetch happens only if the data is stale.
            updateEpisodesInformation(false);
        }
    }

    private void initLayout() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(show.getTitle());
        }

        progressBar = (ProgressBar) findViewById(R.id.progressbar);

        pager = (ViewPager) findViewById(R.id.show_detail_pager);
        adapter = new SeasonsPagerAdapter(this, getSupportFragmentManager(), show.getEpguideName());
        pager.setAdapter(adapter);
        if (seasonNumber > -1) {
            setPagerToSeason(seasonNumber, adapter.getCount(), pager);
        }

        ImageView backgroundImage = (ImageView) findViewById(R.id.show_detail_background);
        Picasso.with(this).load(show.getThumbnailRemoteUrl()).fit().centerCrop().into(backgroundImage);

        adjustLoadingBar();
    }

    private void adjustLoadingBar() {
        // An empty adapter means no seasons are stored yet. The bar stays visible until a refresh
        // event for this show brings data.
        if (adapter.isEmpty()) {
            this.progressBar.setVisibility(View.VISIBLE);
        } else {
            this.progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Pages run in reverse season order, so the page is count minus season. With 5 seasons, season
     * 5 maps to page 0 and season 2 to page 3. Seasons outside 1..count leave the pager unchanged.
     */
    private void setPagerToSeason(int season, int count, ViewPager pager) {
        if (season > 0 && season <= count) {
            int displayPage = count - season;

            pager.setCurrentItem(displayPage);
        }
    }

    private void initVariables(Bundle savedInstanceState) {
        String epguideName;
        if (savedInstanceState != null) {
            epguideName = savedInstanceState.getString(SHOW_ID);
            // Falls back to -1 when no season was saved.
            seasonNumber = savedInstanceState.getInt(SEASON_NUMBER, -1);
        } else {
            epguideName = getIntent().getStringExtra(SHOW_ID);
            seasonNumber = getIntent().getIntExtra(SEASON_NUMBER, -1);
        }

        if (epguideName == null) {
            Log.w("Show", "Not found, finishing activity");
            finish();
        } else {
            show = Database.getInstance().getDao(ShowsDao.class).get(epguideName);
            if (show != null) {
                Log.d("Loaded show", show.getEpguideName());
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.show_details, menu);
        return true;
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        // show can be null if the activity is finishing without a loaded show. In that case the
        // key is left out.
        if (show != null) {
            outState.putString(SHOW_ID, show.getEpguideName());
        }
        // Keeps the requested season so a recreated activity reopens on it.
        outState.putInt(SEASON_NUMBER, seasonNumber);

        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
            case R.id.action_settings:
                openSettings();
                // Settings opens its own activity but still passes the item on to the superclass,
                // whose return value is used.
                result = super.onOptionsItemSelected(item);
                break;
            case R.id.action_open_imdb:
                openImdb();
                break;
            case R.id.action_refresh:
                updateEpisodesInformation(true);
                break;
            case R.id.action_remove:
                handleRemove();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        return result;
    }

    @Subscribe
    public void handleRefreshEvent(RefreshShowEpisodesEvent event) {
        // Events for other shows are ignored.
        if (event.getEpguideName().equals(show.getEpguideName())) {
            adapter.notifyDataSetChanged();
            // Forces the pager to redraw after the adapter reports new data.
            pager.invalidate();
            adjustLoadingBar();
            Log.d("Show details", "Adapter changed");
        }
    }

    private void openSettings() {
        Intent settingsIntent = new Intent(this, ShowSettingsActivity.class);
        // Passes the numeric Android id under SHOW_ID, not the epguide name. ShowSettingsActivity
        // reads it with getLong.
        settingsIntent.putExtra(SHOW_ID, show.getIdAndroid());
        startActivity(settingsIntent);
    }

    private void openImdb() {
        Intent imdbIntent = new Intent(Intent.ACTION_VIEW, buildImdbUri(show));
        startActivity(imdbIntent);
    }

    private void handleRemove() {
        // Starts the delete task. It then posts a non-finishing LoadingEvent, which makes
        // subscribers such as handleLoadingEvent open LoadingActivity, and closes this screen.
        new DeleteShowTask().execute(show);
        EventBus.Instance.post(new LoadingEvent(false));
        finish();
    }

    /**
     * Without internet nothing happens, even when forced. For example, with a 3,600,000 ms
     * interval and a last fetch 7,200,000 ms ago, the elapsed time exceeds the interval and the
     * task runs. ignoreRequirements skips only the staleness check.
     */
    private void updateEpisodesInformation(boolean ignoreRequirements) {
        if (getApp().isInternetAvailable()) {
            long updateInterval = Preferences.getInstance().getUpdateDataShowInterval();
            long lastUpdated = Preferences.getInstance().getShowDetailsLastFetched(show.getEpguideName());

            if (System.currentTimeMillis() - lastUpdated > updateInterval || ignoreRequirements) {
                Log.d("ShowDetails", "Updating episodes information");
                new ShowDetailsTask(this).execute(show);
            }
        }
    }

    private Uri buildImdbUri(Show show) {
        // Builds the IMDb title page address from the show's stored IMDb id.
        return Uri.parse("http://www.imdb.com/title/" + show.getImdbId() + "/");
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Subscribe
    public void handleLoadingEvent(LoadingEvent event) {
        if (!event.isFinishing()) {
            Intent intent = new Intent(this, LoadingActivity.class);
            startActivity(intent);
        }
    }
}
