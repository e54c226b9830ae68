/*
 * Drives the navigation drawer. Five fixed entries, each pairing a label string with a click
 * listener, are bound to rows through SidebarItemViewHolder. Three listeners swap the fragment
 * shown in fragment_content for the shows, released episodes or next to watch views, and two run
 * import or export through an ImportExportManager. Every listener then closes the drawer on the
 * host MainActivity. The manager is created on first use and is backed by Facebook or by local
 * storage, depending on whether a Facebook access token exists at that moment.
 */
package com.zenvotec.drid.episodetracker.adapter;

import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.AccessToken;
import com.zenvotec.drid.episodetracker.R;
import com.zenvotec.drid.episodetracker.activity.MainActivity;
import com.zenvotec.drid.episodetracker.fragment.EpisodesFragment;
import com.zenvotec.drid.episodetracker.fragment.NextToWatchFragment;
import com.zenvotec.drid.episodetracker.fragment.ShowsListFragment;
import com.zenvotec.drid.episodetracker.manager.ImportExportManager;
import com.zenvotec.drid.episodetracker.manager.ImportExportManagerFacebook;
import com.zenvotec.drid.episodetracker.manager.ImportExportManagerLocalImpl;
import com.zenvotec.drid.episodetracker.util.SidebarItem;
import com.zenvotec.drid.episodetracker.viewholder.SidebarItemViewHolder;
import com.zenvotec.droid.core.LogService;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SidebarAdapter extends RecyclerView.Adapter<SidebarItemViewHolder> {

    private MainActivity activity;
    private List<SidebarItem> items;
    private ImportExportManager importExportManager;

    public SidebarAdapter(MainActivity activity) {
        this.activity = activity;
        // Insertion order sets the row order in the drawer, so position 0 is the shows view and
        // position 4 is export.
        items = new ArrayList<>();
        items.add(new SidebarItem(activity.getString(R.string.my_shows_view), getMyShowsViewListener()));
        items.add(new SidebarItem(activity.getString(R.string.released_episodes), getEpisodesByReleaseDateListener()));
        items.add(new SidebarItem(activity.getString(R.string.next_to_watch), getNextToWatchListener()));
        items.add(new SidebarItem(activity.getString(R.string.import_my_data), getImportMyDataListener()));
        items.add(new SidebarItem(activity.getString(R.string.export_my_data), getExportMyDataListener()));
    }

    @Override
    public SidebarItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_sidebar, parent, false);
        return new SidebarItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SidebarItemViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private View.OnClickListener getMyShowsViewListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // replace removes the fragments currently in fragment_content before adding the
                // new one; with no addToBackStack call, Back does not return to the previous view.
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_content, new ShowsListFragment());
                fragmentTransaction.commit();
                activity.closeDrawer();
            }
        };
    }

    private View.OnClickListener getEpisodesByReleaseDateListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_content, new EpisodesFragment());
                fragmentTransaction.commit();
                activity.closeDrawer();
            }
        };
    }

    private View.OnClickListener getNextToWatchListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
                fragmentTransaction.replace(R.id.fragment_content, new NextToWatchFragment());
                fragmentTransaction.commit();
                activity.closeDrawer();
            }
        };
    }

    private View.OnClickListener getImportMyDataListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The manager is resolved at click time, not in the constructor, so the Facebook
                // check first runs on the first import or export.
                getImportExportManagerInstance().importMyData(activity);
                activity.closeDrawer();
            }
        };
    }

    private View.OnClickListener getExportMyDataListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export uses the same cached manager as import, so both go to the same backend
                // for the life of this adapter.
                getImportExportManagerInstance().exportMyData(activity);
                activity.closeDrawer();
            }
        };
    }

    /**
     * Created lazily and then cached: a later login or logout does not change the implementation,
     * because the check only runs while the field is null. If a constructor throws IOException,
     * the error is logged, null is returned and the next call tries again.
     */
    private ImportExportManager getImportExportManagerInstance() {
        if(importExportManager == null) {
            try {
                if(isLoggedToFacebook()) {
                    importExportManager = new ImportExportManagerFacebook();
                } else {
                    importExportManager = new ImportExportManagerLocalImpl();
                }
            } catch (IOException e) {
                LogService.logException(e);
            }
        }
        return importExportManager;
    }

    private boolean isLoggedToFacebook() {
        // Any exception while reading the token is printed and treated as not logged in, so the
        // local manager is chosen.
        boolean facebookTokenExist = false;
        try {
            if (AccessToken.getCurrentAccessToken() != null) {
                facebookTokenExist = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return facebookTokenExist;
    }
}
