/*
 * Lists shows in a RecyclerView, with an image shown when the list is empty and a floating button
 * that opens AddShowDialog. While its view exists, the fragment listens on the event bus and
 * applies each Show insert, delete or update to the adapter, keeping the empty indicator in step.
 * The adapter is also fully reloaded on each resume. A scroll listener slides the button away
 * after a run of downward scrolling and brings it back on any upward or zero scroll.
 */
package com.zenvotec.drid.episodetracker.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.melnykov.fab.FloatingActionButton;
import com.zenvotec.drid.episodetracker.R;
import com.zenvotec.drid.episodetracker.adapter.ShowsAdapter;
import com.zenvotec.drid.episodetracker.dialog.AddShowDialog;
import com.zenvotec.drid.episodetracker.object.Show;
import com.zenvotec.droid.core.event.DatabaseEvent;
import com.zenvotec.droid.core.event.DeleteEvent;
import com.zenvotec.droid.core.event.InsertEvent;
import com.zenvotec.droid.core.event.UpdateEvent;
import com.zenvotec.droid.core.util.EventBus;
import com.squareup.otto.Subscribe;

public class ShowsListFragment extends Fragment {

    private RecyclerView listView;
    private ImageView noShowsIndicator;
    private FloatingActionButton fab;
    private ShowsAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        EventBus.Instance.register(this);
        View view = inflater.inflate(R.layout.fragment_shows_list, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.Instance.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null only if onResume runs before initView has built it; the indicator is
        // set again after the reload because the stored shows may have changed.
        if (adapter != null) {
            adapter.reloadData();
            if (adapter.isEmpty()) {
                noShowsIndicator.setVisibility(View.VISIBLE);
            } else {
                noShowsIndicator.setVisibility(View.GONE);
            }
        }
    }

    private void initView(View view) {
        noShowsIndicator = (ImageView) view.findViewById(R.id.no_shows_indicator);
        listView = (RecyclerView) view.findViewById(R.id.show_list);
        listView.setOnScrollListener(new ListViewScroolListener());
        listView.setItemAnimator(new DefaultItemAnimator());
        adapter = new ShowsAdapter();
        listView.setAdapter(adapter);
        listView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Sets the indicator for the adapter's initial contents; onResume repeats this check after
        // its own reload.
        if (adapter.isEmpty()) {
            noShowsIndicator.setVisibility(View.VISIBLE);
        } else {
            noShowsIndicator.setVisibility(View.GONE);
        }

        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddShowDialog dialog = new AddShowDialog();
                dialog.show(getFragmentManager(), "add-show-dialog");
            }
        });
    }

    @Subscribe
    public void handleShowInserted(InsertEvent event) {
        if (isEventOfInterest(event)) {
            adapter.addShow((Show) event.getObject());
            // An insert always leaves at least one show, so the indicator is hidden without
            // checking isEmpty, and the list then returns to position 0.
            noShowsIndicator.setVisibility(View.GONE);
            listView.scrollToPosition(0);
        }
    }

    @Subscribe
    public void handleShowDeleted(DeleteEvent event) {
        if (isEventOfInterest(event)) {
            adapter.removeShow((Show) event.getObject());
            // Only a delete can empty the list, so only this handler may reveal the indicator;
            // updates never change its visibility.
            if (adapter.isEmpty()) {
                noShowsIndicator.setVisibility(View.VISIBLE);
            }
        }
    }

    @Subscribe
    public void handleShowUpdated(UpdateEvent event) {
        if (isEventOfInterest(event)) {
            adapter.updateShow((Show) event.getObject());
        }
    }


    private boolean isEventOfInterest(DatabaseEvent event) {
        return event.getObject() != null && event.getObject() instanceof Show;
    }


    /**
     * Moves fab in response to scroll deltas; totalDelta counts the downward pixels since the last
     * show, and hidden records which animation ran last.
     */
    private class ListViewScroolListener extends RecyclerView.OnScrollListener {

        private static final int TOTAL_HIDDEN_DELTA = 200;

        private int totalDelta = 0;

        private boolean hidden;

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // totalDelta starts again at each show, so every hide takes 200 px of downward scroll.
            if (dy <= 0) {
                show();
            } else {
                // Example: a dy of 120 and then 100 gives a totalDelta of 220, which is above 200,
                // so the button hides; any later dy of 0 or less calls show.
                totalDelta += dy;
                if (!hidden && totalDelta > TOTAL_HIDDEN_DELTA) {
                    hide();
                } else if (hidden && totalDelta <= TOTAL_HIDDEN_DELTA) {
                    show();
                }
            }
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        private void hide() {
            hidden = true;
            // The button moves down by the accumulated distance, 220 px in the example above, over
            // 300 ms.
            fab.animate().translationY(totalDelta).setDuration(300);
        }

        @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
        private void show() {
            hidden = false;
            totalDelta = 0;
            fab.animate().translationY(0).setDuration(300);
        }
    }
}
