/*
 * Shows a detailed episode list in a RecyclerView and keeps it in step with database change events
 * from the shared event bus. The fragment registers in onCreateView and unregisters in
 * onDestroyView, so events are handled only while its view exists. Each insert, delete or update
 * handler sends an Episode object to a single-item change in the adapter. A Show object instead
 * triggers a full reload followed by a range notification over the whole list.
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
import com.zenvotec.drid.episodetracker.object.Episode;
import com.zenvotec.drid.episodetracker.object.Show;
import com.zenvotec.droid.core.event.DatabaseEvent;
import com.zenvotec.droid.core.event.DeleteEvent;
import com.zenvotec.droid.core.event.InsertEvent;
import com.zenvotec.droid.core.event.UpdateEvent;
import com.zenvotec.droid.core.util.EventBus;
import com.squareup.otto.Subscribe;

public class EpisodesFragment extends Fragment {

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
        // Built with the no-argument constructor, unlike NextToWatchFragment, which asks the
        // adapter for the NEXT_TO_SEE episodes.
        adapter = new EpisodesDetailedAdapter();
        listView.setAdapter(adapter);

    }

    @Subscribe
    public void handleShowInserted(InsertEvent event) {
        if(isEpisodeEvent(event)) {
            adapter.addEpisode((Episode) event.getObject());
        }
        if(isShowEvent(event)) {
            // A show change can touch many episodes, so the whole data set is reloaded and every
            // position from 0 to the new item count is reported as inserted.
            adapter.reloadData();
            adapter.notifyItemRangeInserted(0, adapter.getItemCount());
        }
    }

    @Subscribe
    public void handleShowDeleted(DeleteEvent event) {
        if(isEpisodeEvent(event)) {
            adapter.removeEpisode((Episode) event.getObject());
        }
        if(isShowEvent(event)) {
            // The removal range is taken from the count after the reload, not from the count
            // before it.
            adapter.reloadData();
            adapter.notifyItemRangeRemoved(0, adapter.getItemCount());
        }
    }

    @Subscribe
    public void handleShowUpdated(UpdateEvent event) {
        if(isEpisodeEvent(event)) {
            adapter.updateEpisode((Episode) event.getObject());
        }
        if(isShowEvent(event)) {
            adapter.reloadData();
            adapter.notifyItemRangeChanged(0, adapter.getItemCount());
        }

    }


    /**
     * A null object fails both checks, so events without an object are ignored, as are objects
     * that are neither Episode nor Show.
     */
    private boolean isEpisodeEvent(DatabaseEvent event) {
        return event.getObject() != null && event.getObject() instanceof Episode;
    }

    private boolean isShowEvent(DatabaseEvent event) {
        return event.getObject() != null && event.getObject() instanceof Show;

    }

}
