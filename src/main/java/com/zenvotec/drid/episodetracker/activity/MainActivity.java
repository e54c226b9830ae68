/*
 * Main screen with a navigation drawer, a sidebar list, a version label and a content area. The
 * content fragment is picked from the stored home-screen name. The options menu opens the add-show
 * dialog or general settings, or syncs every stored show. Sync loads all shows from ShowsDao,
 * passes them to ShowDetailsTask and records the time in the app's shared preferences. The drawer
 * toggle is kept in step through onPostCreate, onConfigurationChanged and closeDrawer. A
 * LoadingEvent that is not finishing opens LoadingActivity.
 */
package com.zenvotec.drid.episodetracker.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.zenvotec.drid.episodetracker.R;
import com.zenvotec.drid.episodetracker.adapter.SidebarAdapter;
import com.zenvotec.drid.episodetracker.app.App;
import com.zenvotec.drid.episodetracker.app.Database;
import com.zenvotec.drid.episodetracker.app.Preferences;
import com.zenvotec.drid.episodetracker.app.StartupSetup;
import com.zenvotec.drid.episodetracker.db.ShowsDao;
import com.zenvotec.drid.episodetracker.dialog.AddShowDialog;
import com.zenvotec.drid.episodetracker.event.LoadingEvent;
import com.zenvotec.drid.episodetracker.fragment.EpisodesFragment;
import com.zenvotec.drid.episodetracker.fragment.NextToWatchFragment;
import com.zenvotec.drid.episodetracker.fragment.ShowsListFragment;
import com.zenvotec.drid.episodetracker.object.Show;
import com.zenvotec.drid.episodetracker.task.ShowDetailsTask;
import com.zenvotec.drid.episodetracker.util.Const;
import com.zenvotec.droid.core.LogService;
import com.squareup.otto.Subscribe;

import java.util.List;

public class MainActivity extends BaseActivity {

    private DrawerLayout mainDrawer;
    /**
     * Gets the first look at options-menu clicks so the home button can open and close the drawer.
     */
    private ActionBarDrawerToggle drawerToggle;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        initSidebar();

        // Only on a fresh start. On recreation the fragment manager restores the previous content
        // fragment, and replacing it here would throw that state away.
        if (savedInstanceState == null) {
            initLayout();
        }

        initActionBar();

        // Runs on every onCreate, including recreation after rotation.
        new StartupSetup(this).execute();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    private void initLayout() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        Fragment homeFragment;
        String homeScreen = Preferences.getInstance().getHomeSceenName();
        // Matches the localized label saved by GeneralSettingsActivity's spinner. For example, a
        // stored "Next to watch" label equal to R.string.next_to_watch opens NextToWatchFragment.
        // Any text that matches neither string falls back to ShowsListFragment.
        if (homeScreen.equals(getString(R.string.next_to_watch))) {
            homeFragment = new NextToWatchFragment();
        } else if (homeScreen.equals(getString(R.string.released_episodes))) {
            homeFragment = new EpisodesFragment();
        } else {
            homeFragment = new ShowsListFragment();
        }
        transaction.replace(R.id.fragment_content, homeFragment);
        transaction.commit();
    }

    private void initActionBar() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }
    }

    private void initSidebar() {
        initDrawer();
    }

    /**
     * Creates the callback manager that onActivityResult forwards to. It then registers handlers:
     * success stores the returned access token as current, errors show their message in a toast,
     * and cancel is ignored.
     */
    private void initFacebookLogin() {
        this.callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken.setCurrentAccessToken(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException e) {
                Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
            }
        });
    }

    private void initDrawer() {
        mainDrawer = (DrawerLayout) findViewById(R.id.main_drawer);
        // The string resources are the accessibility descriptions for the open and close drawer
        // actions.
        drawerToggle = new ActionBarDrawerToggle(this, mainDrawer, R.string.drawer_open, R.string.drawer_close);
        mainDrawer.setDrawerListener(drawerToggle);
        RecyclerView sidebar = (RecyclerView) findViewById(R.id.main_sidebar);
        sidebar.setItemAnimator(new DefaultItemAnimator());
        sidebar.setLayoutManager(new LinearLayoutManager(this));
        sidebar.setAdapter(new SidebarAdapter(this));

        TextView versionDisplay = (TextView) findViewById(R.id.version_number);
        // Builds text such as "Version: 1.2", or uses the unknown string when the package lookup
        // fails.
        versionDisplay.setText(getString(R.string.version) + ": " + getVersionNumber());
    }

    /**
     * Returns the installed package's versionName. On any exception it logs the error and returns
     * R.string.unknown instead.
     */
    private String getVersionNumber() {
        String versionString = "";

        try {
            PackageInfo info = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            versionString = info.versionName;
        } catch (Exception e) {
            LogService.logException(e);
            versionString = getString(R.string.unknown);
        }

        return versionString;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // If the toggle consumed the click (the home button), result stays true and the menu
        // switch is skipped.
        if (!drawerToggle.onOptionsItemSelected(item)) {
            switch (item.getItemId()) {
                case R.id.action_add_show:
                    AddShowDialog dialog = new AddShowDialog();
                    dialog.show(this.getSupportFragmentManager(), "add-show-dialog");
                    break;
                case R.id.action_settings:
                    startActivity(new Intent(this, GeneralSettingsActivity.class));
                    break;
                case R.id.action_sync_all:
                    runSynchronization();
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }

        return result;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so a Facebook login result that returns to this activity reaches the SDK
        // callback. The callback manager exists only once initFacebookLogin has run.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        // Closes the drawer on every returned result, whatever the request code.
        this.mainDrawer.closeDrawers();
    }

    public App getAppContext() {
        return (App) getApplicationContext();
    }

    public void runSynchronization() {
        Toast.makeText(this, R.string.synchronizing, Toast.LENGTH_SHORT).show();
        // The list can be empty. An empty array is then passed to the task.
        List<Show> showList = Database.getInstance().getDao(ShowsDao.class).findAll();
        new ShowDetailsTask(this).execute(showList.toArray(new Show[showList.size()]));
        // The sync time is written as soon as execute returns, whether or not the task's work
        // succeeds.
        markSynchronized();
    }

    private void markSynchronized() {
        SharedPreferences.Editor editor = getAppContext().getPreferences().edit();
        // Stored as epoch milliseconds under Const.PROP_LAST_SYNC. apply writes to disk in the
        // background.
        editor.putLong(Const.PROP_LAST_SYNC, System.currentTimeMillis());
        editor.apply();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toggle must see configuration changes so its indicator matches the new layout.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Synced after the activity restores state, so the indicator reflects whether the drawer
        // was restored open or closed.
        drawerToggle.syncState();
    }

    /**
     * Public so code holding this activity can close the drawer and update the toggle icon to
     * match.
     */
    public void closeDrawer() {
        this.mainDrawer.closeDrawers();
        this.drawerToggle.syncState();
    }

    @Subscribe
    public void handleLoadingEvent(LoadingEvent event) {
        if (!event.isFinishing()) {
            Intent intent = new Intent(this, LoadingActivity.class);
            startActivity(intent);
        }
    }
}
