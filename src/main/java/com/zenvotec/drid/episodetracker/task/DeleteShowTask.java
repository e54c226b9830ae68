/*
 * Deletes each given show off the UI thread, removing its episodes before the show row. Progress
 * is published per show so the removal event is logged on the UI thread, and once all shows are
 * handled a LoadingEvent(true) is posted.
 */
package com.zenvotec.drid.episodetracker.task;

import android.os.AsyncTask;

import com.zenvotec.drid.episodetracker.app.Database;
import com.zenvotec.drid.episodetracker.db.EpisodesDao;
import com.zenvotec.drid.episodetracker.db.ShowsDao;
import com.zenvotec.drid.episodetracker.event.LoadingEvent;
import com.zenvotec.drid.episodetracker.object.Show;
import com.zenvotec.drid.episodetracker.util.LogCategory;
import com.zenvotec.droid.core.LogService;
import com.zenvotec.droid.core.util.EventBus;

public class DeleteShowTask extends AsyncTask<Show, Show, Void> {

    @Override
    protected Void doInBackground(Show... params) {
        for (Show show : params) {
            // delete show and its episodes
            Database.getInstance().getDao(EpisodesDao.class).deleteForShow(show.getEpguideName());
            Database.getInstance().getDao(ShowsDao.class).delete(show);
            // Publishing only after both deletes means a show is logged as removed only if neither
            // delete threw.
            publishProgress(show);
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Show... values) {
        super.onProgressUpdate(values);
        for (Show show : values) {
            LogService.logEvent(LogCategory.SHOW_REMOVE, "Success", show.getTitle());
        }
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs once after the whole batch, not per show.
        EventBus.Instance.post(new LoadingEvent(true));
    }
}
