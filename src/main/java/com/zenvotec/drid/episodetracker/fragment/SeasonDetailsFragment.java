/*
 * Displays the episodes of one season of one show. The show and season are passed as an
 * epguideName and a season number through newInstance arguments and carried across recreation in
 * the saved state. While its view exists, the fragment listens on the event bus and asks the
 * adapter to refresh when a refresh request, a single episode update or a list update concerns
 * this show and season. initVariables must run before initView because the adapter is built from
 * those two fields.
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
import com.zenvotec.drid.episodetracker.adapter.EpisodesAdapter;
import com.zenvotec.drid.episodetracker.event.RefreshShowEpisodesEvent;
import com.zenvotec.drid.episodetracker.object.Episode;
import com.zenvotec.droid.core.event.UpdateEvent;
import com.zenvotec.droid.core.event.UpdateListEvent;
import com.zenvotec.droid.core.object.CachableObject;
import com.zenvotec.droid.core.util.EventBus;
import com.squareup.otto.Subscribe;

import java.util.HashSet;
import java.util.Set;

public class SeasonDetailsFragment extends Fragment {

    /**
     * Bundle key for the epguideName, despite its name; the same key is used in both the arguments
     * and the saved state.
     */
    public static final String SHOW_ID = "show_id";
    public static final String SEASON = "season";

    private EpisodesAdapter adapter;

    private String epguideName;
    private int season;

    public static SeasonDetailsFragment newInstance(String epguideName, int season) {
        SeasonDetailsFragment fragment = new SeasonDetailsFragment();
        Bundle args = new Bundle();
        args.putString(SHOW_ID, epguideName);
        args.putInt(SEASON, season);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Saved state wins over arguments, so a recreated fragment keeps the values stored in
     * onSaveInstanceState; a missing season key gives -1.
     */
    private void initVariables(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            epguideName = savedInstanceState.getString(SHOW_ID);
            season = savedInstanceState.getInt(SEASON, -1);
        } else {
            epguideName = getArguments().getString(SHOW_ID);
            season = getArguments().getInt(SEASON, -1);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString(SHOW_ID, epguideName);
        outState.putInt(SEASON, season);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.Instance.register(this);
        View view = inflater.inflate(R.layout.fragment_season_details, container, false);
        initVariables(savedInstanceState);
        initView(view);
        return view;
    }

    private void initView(View view) {
        RecyclerView episodeList = (RecyclerView) view.findViewById(R.id.episode_list);
        adapter = new EpisodesAdapter(epguideName, season);
        episodeList.setAdapter(adapter);
        episodeList.setItemAnimator(new DefaultItemAnimator());
        episodeList.setLayoutManager(new LinearLayoutManager(view.getContext()));

    }

    @Override
    public void onDestroyView() {
        EventBus.Instance.unregister(this);
        super.onDestroyView();
    }

    @Subscribe
    public void handleEpisodeRefreshEvent(RefreshShowEpisodesEvent event) {
        if(event.getEpguideName().equals(epguideName)) {
            // A null season in the event refreshes every season of the show; otherwise the Integer
            // is unboxed and compared with the int field, so an event for season 2 refreshes only
            // a fragment showing season 2.
            if(event.getSeason() == null || event.getSeason() == season) {
                adapter.notifyDataChanged();
            }

        }
    }

    @Subscribe
    public void handleUpdateEvent(UpdateEvent event) {
        if(event.getObject() instanceof Episode) {
            Episode ep = (Episode) event.getObject();
            // Both the season and the show must match, so an update for season 3 of the same show
            // leaves a season 2 list untouched.
            if(ep.getSeason() == season && ep.getEpguideName().equals(epguideName)) {
                adapter.notifyDataChanged();
            }
        }
    }

    @Subscribe
    public void handleUpdateListEvent(UpdateListEvent event){
        // Collects the distinct seasons touched among this show's episodes, then refreshes at most
        // once.
        Set<Integer> seasons = new HashSet<>();
        // lists holding anything other than episodes are ignored entirely
        for(CachableObject object : event.getObjects()) {
            if(object instanceof Episode) {
                Episode ep = (Episode) object;
                if(ep.getEpguideName().equals(epguideName)) {
                    seasons.add(ep.getSeason());
                }
            } else {
                return;
            }
        }

        // Example: a list with episodes from seasons 1, 1 and 4 of this show gives the set {1, 4};
        // a fragment for season 4 refreshes once and returns, while one for season 2 does nothing.
        for(Integer i : seasons) {
            if(i.equals(season)) {
                adapter.notifyDataChanged();
                return;
            }
        }
    }


}
