/*
 * Lists the episodes of one season of one show in a RecyclerView, loading them from EpisodesDao by
 * epguide name and season number. The list is fetched in the constructor and fetched again on each
 * notifyDataChanged call, which also redraws every row. With no episodes, one placeholder row is
 * kept.
 */
package com.zenvotec.drid.episodetracker.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvotec.drid.episodetracker.R;
import com.zenvotec.drid.episodetracker.app.Database;
import com.zenvotec.drid.episodetracker.db.EpisodesDao;
import com.zenvotec.drid.episodetracker.object.Episode;
import com.zenvotec.drid.episodetracker.viewholder.EpisodeViewHolder;

import java.util.List;

public class EpisodesAdapter extends RecyclerView.Adapter<EpisodeViewHolder> {

    private List<Episode> episodes;

    /**
     * Kept together with season as the query key, so notifyDataChanged can repeat the same lookup.
     */
    private String epguideName;
    private int season;

    public EpisodesAdapter(String epguideName, int season) {
        this.epguideName = epguideName;
        this.season = season;

        episodes = Database.getInstance().getDao(EpisodesDao.class).get(epguideName, season);
    }

    @Override
    public EpisodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_episode, parent, false);
        return new EpisodeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EpisodeViewHolder holder, int position) {
        // Guards the placeholder row: with an empty list getItemCount returns 1, so position 0
        // arrives here and is left unbound.
        if(position < episodes.size())
            holder.bind(episodes.get(position));
    }

    @Override
    public int getItemCount() {
        // A single unbound row is shown when there are no episodes
        return episodes.size() == 0 ? 1 : episodes.size();
    }

    public void notifyDataChanged() {
        episodes = Database.getInstance().getDao(EpisodesDao.class).get(epguideName, season);
        notifyDataSetChanged();
    }
}
