/*
 * Shows episodes with full details in a RecyclerView: either every episode newest first, or the
 * next one to watch for each show, depending on the EpisodesToLoad mode. reloadData replaces the
 * whole list from EpisodesDao and redraws it. The add, remove, update and change methods edit the
 * held list in place and send matching per-row notifications.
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
import com.zenvotec.drid.episodetracker.viewholder.EpisodeDetailedViewHolder;

import java.util.List;

public class EpisodesDetailedAdapter extends RecyclerView.Adapter<EpisodeDetailedViewHolder> {

    public enum EpisodesToLoad {ALL, NEXT_TO_SEE}

    private List<Episode> episodes;
    private EpisodesToLoad episodesToLoad;

    public EpisodesDetailedAdapter() {
        this(EpisodesToLoad.ALL);
    }

    public EpisodesDetailedAdapter(EpisodesToLoad episodesToLoad) {
        this.episodesToLoad = episodesToLoad;
        reloadData();
    }

    @Override
    public EpisodeDetailedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_episode_detailed, parent, false);
        return new EpisodeDetailedViewHolder(view);
    }

    @Override
    public void onBindViewHolder(EpisodeDetailedViewHolder holder, int position) {
        holder.bind(episodes.get(position));
    }

    @Override
    public int getItemCount() {
        return episodes.size();
    }

    /**
     * The two checks are independent; with a null mode neither query runs and the list keeps its
     * previous value.
     */
    public void reloadData() {
        if (episodesToLoad == EpisodesToLoad.ALL) {
            episodes = Database.getInstance().getDao(EpisodesDao.class).getNewestToOlder(true);
        }
        if (episodesToLoad == EpisodesToLoad.NEXT_TO_SEE) {
            episodes = Database.getInstance().getDao(EpisodesDao.class).getNextToSeeForEveryShow();
        }
        notifyDataSetChanged();
    }

    public void addEpisode(Episode episode) {
        // Appends at the end, so the inserted position is the new last index: with 3 episodes the
        // new one lands at index 3.
        episodes.add(episode);
        notifyItemInserted(episodes.size() - 1);
    }

    /**
     * Matches on getIdAndroid and stops at the first hit, so only one row is removed even if ids
     * repeat.
     */
    public void removeEpisode(Episode episode) {
        for (int i = 0; i < episodes.size(); i++) {
            if (episode.getIdAndroid().equals(episodes.get(i).getIdAndroid())) {
                episodes.remove(i);
                notifyItemRemoved(i);
                break;
            }
        }
    }

    /**
     * Unlike removeEpisode there is no break, so every row whose getIdAndroid matches is replaced
     * and notified.
     */
    public void updateEpisode(Episode episode) {
        for (int i = 0; i < episodes.size(); i++) {
            if (episode.getIdAndroid().equals(episodes.get(i).getIdAndroid())) {
                episodes.set(i, episode);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * The index must lie inside the list, since List.set throws for a position outside it.
     */
    public void changeEpisode(int index, Episode episode) {
        episodes.set(index, episode);
        notifyItemChanged(index);
    }

    /**
     * Relies on List.contains, so the match depends on Episode.equals, not on the getIdAndroid
     * comparison used above; getEpisodeIndex works the same way.
     */
    public boolean containsEpisode(Episode episode) {
        return episodes.contains(episode);
    }

    public int getEpisodeIndex(Episode episode) {
        return episodes.indexOf(episode);
    }
}
