/*
 * Lists the episodes to watch next, using the detailed adapter in its NEXT_TO_SEE mode. The list
 * is reloaded from the database every time the fragment resumes. While the view exists, the
 * fragment listens on the event bus for EpisodeMarkedSeenEvent. When a listed episode is marked
 * seen, it asks EpisodesDao for that show's next episode to see and swaps it into the same row, or
 * drops the row when there is none.
 */
package com.zenvotec.drid.episodetracker.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvotec.drid.episodetracker.R;
import com.zenvotec.drid.episodetracker.adapter.EpisodesDetailedAdapter;
import com.zenvotec.drid.episodetracker.app.Database;
import com.zenvotec.drid.episodetracker.db.EpisodesDao;
import com.zenvotec.drid.episodetracker.event.EpisodeMarkedSeenEvent;
import com.zenvotec.drid.episodetracker.object.Episode;
import com.zenvotec.droid.core.util.EventBus;
import com.squareup.otto.Subscribe;

public class NextToWatchFragment extends Fragment {

    private EpisodesDetailedAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.Instance.register(this);
        View view = inflater.inflate(R.layout.fragment_episodes_list, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        EventBus.Instance.unregister(this);
        super.onDestroyView();
    }

    private void initView(View view) {
        RecyclerView listView = (RecyclerView) view.findViewById(R.id.show_list);
        listView.setItemAnimator(new DefaultItemAnimator());
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new EpisodesDetailedAdapter(EpisodesDetailedAdapter.EpisodesToLoad.NEXT_TO_SEE);
        listView.setAdapter(adapter);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Reloads the whole list on every resume, in addition to the per-episode changes made by
        // the event handler below.
        adapter.reloadData();
    }

    @Subscribe
    public void handleEpisodeMarkedSeenEvent(EpisodeMarkedSeenEvent event) {
        // Events for episodes not in this list are ignored; the null check covers an event
        // arriving before initView has assigned the adapter.
        if(adapter != null && adapter.containsEpisode(event.getEpisode())) {
            // The index is taken before the episode is replaced, so the next episode lands in the
            // row the seen episode held.
            final int index = adapter.getEpisodeIndex(event.getEpisode());
            Episode nextToSee = Database.getInstance().getDao(EpisodesDao.class)
                    .getNextToSee(event.getEpisode().getEpguideName(), false);
            if(nextToSee == null) {
                adapter.removeEpisode(event.getEpisode());
            } else {
                adapter.changeEpisode(index, nextToSee);
            }
        }

    }
}
