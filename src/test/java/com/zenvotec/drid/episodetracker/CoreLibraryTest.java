/*
 * Checks core-library behaviour: DAO writes turning into bus events, grid layouts built from the
 * window size, an adapter's single empty row, and the import/export factory's choice. The Listener
 * writes each event as a short string, so one assertion checks both the order and the content of
 * everything posted.
 */
package com.zenvotec.drid.episodetracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.zenvotec.drid.episodetracker.app.Database;
import com.zenvotec.drid.episodetracker.db.ShowsDao;
import com.zenvotec.drid.episodetracker.manager.ImportExportManagerFactory;
import com.zenvotec.drid.episodetracker.manager.ImportExportManagerLocalImpl;
import com.zenvotec.drid.episodetracker.object.Show;
import com.zenvotec.droid.core.adapter.AdapterWithEmptyView;
import com.zenvotec.droid.core.event.DatabaseEvent;
import com.zenvotec.droid.core.event.DeleteListEvent;
import com.zenvotec.droid.core.manager.DynamicStaggeredGridLayoutManager;
import com.zenvotec.droid.core.util.EventBus;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * L1: the core library's parts, through the app's DAOs where the app calls them, else in one
 * short example each.
 */
public class CoreLibraryTest extends AppTestBase {

    public static class Listener {
        /**
         * Each entry is the event's class name with the show's title, or, for a clear, the number
         * of objects removed.
         */
        final List<String> events = new ArrayList<>();

        @Subscribe
        public void onChange(DatabaseEvent event) {
            events.add(event.getClass().getSimpleName() + " " + ((Show) event.getObject()).getTitle());
        }

        @Subscribe
        public void onClear(DeleteListEvent event) {
            events.add("DeleteListEvent " + event.getObjects().size());
        }
    }

    @Test
    public void daoChangesArePostedOnTheBus() {
        Listener listener = new Listener();
        EventBus.Instance.register(listener);
        ShowsDao dao = Database.getInstance().getDao(ShowsDao.class);
        Show show = new Show();
        show.setEpguideName("a");
        show.setTitle("A");
        // save returns the new row id. The object read back by that id carries the id, so the next
        // save is expected to post an UpdateEvent instead of a second insert, and the count stays
        // at 1.
        Long id = dao.save(show);
        show = dao.findOne(id);
        show.setTitle("A2");
        dao.save(show);
        assertEquals(1, dao.count());
        assertEquals("A2", dao.find("SELECT * FROM Show WHERE title=?", "A2").get(0).getTitle());
        // Saving after delete posts InsertEvent again, storing the object anew. clear then posts
        // one DeleteListEvent that holds that single row.
        dao.delete(show);
        dao.save(show);
        dao.clear();

        // Five writes give five events in this order; the count and find reads post none.
        assertEquals(Arrays.asList("InsertEvent A", "UpdateEvent A2", "DeleteEvent A2", "InsertEvent A2",
                "DeleteListEvent 1"), listener.events);
        assertEquals(0, dao.count());
    }

    @Test
    public void gridSpansFollowTheWindowAlongItsScrollDirection() {
        // Both checks pass the same arguments, 150 and 200; only the window qualifiers change,
        // from portrait 320 by 470 dp to landscape 470 by 320 dp. The span count and orientation
        // therefore come from the window alone.
        RuntimeEnvironment.setQualifiers("w320dp-h470dp-port");
        StaggeredGridLayoutManager grid = DynamicStaggeredGridLayoutManager.newInstance(RuntimeEnvironment.getApplication(), 150, 200);
        assertEquals(Arrays.asList(3, StaggeredGridLayoutManager.VERTICAL), Arrays.asList(grid.getSpanCount(), grid.getOrientation()));
        RuntimeEnvironment.setQualifiers("w470dp-h320dp-land");
        grid = DynamicStaggeredGridLayoutManager.newInstance(RuntimeEnvironment.getApplication(), 150, 200);
        assertEquals(Arrays.asList(2, StaggeredGridLayoutManager.HORIZONTAL), Arrays.asList(grid.getSpanCount(), grid.getOrientation()));
    }

    /**
     * Minimal adapter in which each holder is a TextView tagged "item" or "empty", so the test can
     * tell which creator the base class called.
     */
    private static class Rows extends AdapterWithEmptyView<RecyclerView.ViewHolder> {
        int items;

        private RecyclerView.ViewHolder holder(String text) {
            View view = new TextView(RuntimeEnvironment.getApplication());
            view.setTag(text);
            return new RecyclerView.ViewHolder(view) { };
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent) {
            return holder("item");
        }

        @Override
        protected RecyclerView.ViewHolder onCreateEmptyViewHolder(ViewGroup parent) {
            return holder("empty");
        }

        @Override
        protected int getMyItemCount() {
            return items;
        }
    }

    @Test
    public void anEmptyListShowsOneEmptyRow() {
        Rows rows = new Rows();
        assertEquals(1, rows.getItemCount());
        // With zero items the count is 1 and the view type at position 0 creates the empty holder.
        // parent may be null because neither creator reads it.
        assertEquals("empty", rows.onCreateViewHolder(null, rows.getItemViewType(0)).itemView.getTag());
        rows.items = 2;
        // With two items the count is the real count, with no extra empty row.
        assertEquals(2, rows.getItemCount());
        assertEquals("item", rows.onCreateViewHolder(null, rows.getItemViewType(0)).itemView.getTag());
    }

    @Test
    public void theImportExportFactoryGivesTheLocalManager() {
        assertTrue(ImportExportManagerFactory.newInstance() instanceof ImportExportManagerLocalImpl);
    }
}
