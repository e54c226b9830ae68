/*
 * For each given episode, marks that episode and every earlier episode of the same show as watched
 * and saves each one. The show's full episode list is then published so the UI thread can post an
 * UpdateListEvent, and a LoadingEvent(true) is posted after all inputs are done.
 */
package com.zenvotec.drid.episodetracker.task;

import android.os.AsyncTask;

import com.zenvotec.drid.episodetracker.app.Database;
import com.zenvotec.drid.episodetracker.db.EpisodesDao;
import com.zenvotec.drid.episodetracker.event.LoadingEvent;
import com.zenvotec.drid.episodetracker.object.Episode;
import com.zenvotec.drid.episodetracker.util.LogCategory;
import com.zenvotec.droid.core.LogService;
import com.zenvotec.droid.core.event.UpdateListEvent;
import com.zenvotec.droid.core.util.EventBus;

import java.util.Arrays;
import java.util.List;

public class MarkAllWatchedTask extends AsyncTask<Episode, Episode, Void> {

    @Override
    protected Void doInBackground(Episode... params) {
        for (Episode inputEpisode : params) {
            EpisodesDao episodesDao = Database.getInstance().getDao(EpisodesDao.class);
            // Null inputs are skipped, and so is a show whose episode lookup returns null; neither
            // publishes progress.
            if (inputEpisode != null) {
                List<Episode> episodes = episodesDao.get(inputEpisode.getEpguideName());
                if (episodes != null) {
                    for (Episode episode : episodes) {
                        // Earlier seasons are marked entirely, and the input's own season up to
                        // and including its episode: for input S2E3, all of season 1 plus S2E1 to
                        // S2E3 are marked, while S2E4 and season 3 stay unchanged.
                        if (episode.getSeason() < inputEpisode.getSeason()) {
                            episode.setWatched(true);
                            episodesDao.save(episode);
                        } else if (episode.getSeason() == inputEpisode.getSeason() &&
                                episode.getEpisode() <= inputEpisode.getEpisode()) {
                            episode.setWatched(true);
                            episodesDao.save(episode);
                        }
                    }

                    // The whole list is published, including episodes that were not changed.
                    publishProgress(episodes.toArray(new Episode[episodes.size()]));

                    LogService.logEvent(LogCategory.EPISODE_MARK, "All watched", inputEpisode.toString());
                }
            }
        }

        return null;
    }

    @Override
    protected void onProgressUpdate(Episode... values) {
        super.onProgressUpdate(values);
        EventBus.Instance.post(UpdateListEvent.newInstance(Arrays.asList(values), Episode.class));
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        EventBus.Instance.post(new LoadingEvent(true));
    }
}
