/*
 * Lists the user's shows in a RecyclerView, taking all shows from ShowsDao in reversed order and
 * moving each fully watched show to the end, or dropping those shows when the hide preference is
 * on. A show counts as fully watched when its total and seen episode counts from EpisodesDao are
 * equal and not zero. addShow, removeShow and updateShow edit the held list in place with per-row
 * notifications, while reloadData rebuilds it and redraws everything.
 */
package com.zenvotec.drid.episodetracker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvotec.drid.episodetracker.R;
import com.zenvotec.drid.episodetracker.app.Database;
import com.zenvotec.drid.episodetracker.app.Preferences;
import com.zenvotec.drid.episodetracker.db.EpisodesDao;
import com.zenvotec.drid.episodetracker.db.ShowsDao;
import com.zenvotec.drid.episodetracker.object.Show;
import com.zenvotec.drid.episodetracker.viewholder.TvShowItemViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShowsAdapter extends RecyclerView.Adapter<TvShowItemViewHolder> {

    private List<Show> shows;

    public ShowsAdapter() {
        reloadData();
    }

    public void reloadData() {
        shows = Database.getInstance().getDao(ShowsDao.class).findAll();
        // Reversing puts the last shows returned by the DAO first, the same end where addShow
        // inserts new shows at position 0.
        Collections.reverse(shows);

        // Fully watched shows go to the end of the list, or are hidden
        List<Show> seenAllShows = new ArrayList<>();
        for (Show show : shows) {
            if (hasAllEpisodesSeen(show)) {
                seenAllShows.add(show);
            }
        }
        // removeAll followed by addAll keeps the fully watched shows in the relative order they
        // had after the reversal.
        shows.removeAll(seenAllShows);

        if (!Preferences.getInstance().isHideSeenAllShowsEnabled()) {
            shows.addAll(seenAllShows);
        }

        notifyDataSetChanged();
    }

    private boolean hasAllEpisodesSeen(Show show) {
        EpisodesDao episodeDao = Database.getInstance().getDao(EpisodesDao.class);

        long allEpisodes = episodeDao.getEpisodesCount(show.getEpguideName());
        long seenEpisodes = episodeDao.getSeenEpisodesCount(show.getEpguideName());

        // A show with no stored episodes is not counted as fully watched: 0 of 0 gives false, 10
        // of 10 gives true and 9 of 10 gives false.
        return allEpisodes != 0 && allEpisodes == seenEpisodes;
    }

    @Override
    public TvShowItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.list_item_show, viewGroup, false);
        return new TvShowItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TvShowItemViewHolder tvShowItemViewHolder, int i) {
        tvShowItemViewHolder.bind(shows.get(i));
    }

    @Override
    public int getItemCount() {
        return shows.size();
    }

    public void addShow(Show show) {
        shows.add(0, show);
        notifyItemInserted(0);
    }

    public void removeShow(Show show) {
        for (int i = 0; i < shows.size(); i++) {
            if (show.getIdAndroid().equals(shows.get(i).getIdAndroid())) {
                shows.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    public void updateShow(Show show) {
        // There is no break here, so every row sharing the id is replaced.
        for (int i = 0; i < shows.size(); i++) {
            if (show.getIdAndroid().equals(shows.get(i).getIdAndroid())) {
                shows.set(i, show);
                notifyItemChanged(i);
            }
        }
    }

    public boolean isEmpty() {
        return getItemCount() == 0;
    }
}
