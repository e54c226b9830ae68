package com.zenvotec.drid.episodetracker.task;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenvotec.drid.episodetracker.app.Database;
import com.zenvotec.drid.episodetracker.db.EpisodesDao;
import com.zenvotec.drid.episodetracker.event.RefreshShowEpisodesEvent;
import com.zenvotec.drid.episodetracker.object.Episode;
import com.zenvotec.drid.episodetracker.object.Show;
import com.zenvotec.drid.episodetracker.util.RestHelper;
import com.zenvotec.droid.core.util.EventBus;

import java.util.Map;

/**
 * Saves the episodes of a show's details answer (seasons as keys, each a list of episodes), then
 * tells the screens on the bus that the show's episodes changed.
 */
public class EpisodeInformationsUpdaterTask extends AsyncTask<JsonObject, Void, Void> {

    private Show show;

    public EpisodeInformationsUpdaterTask(Context context, Show show) {
        this.show = show;
    }

    @Override
    protected Void doInBackground(JsonObject... params) {
        EpisodesDao dao = Database.getInstance().getDao(EpisodesDao.class);
        for (JsonObject json : params) {
            for (Map.Entry<String, JsonElement> season : json.entrySet()) {
                for (JsonElement element : season.getValue().getAsJsonArray()) {
                    Episode episode = RestHelper.convertEpisode(element.getAsJsonObject());
                    // A stored episode keeps its row and its user data, such as the watched mark.
                    Episode stored = dao.get(episode.getEpguideName(), episode.getSeason(), episode.getEpisode());
                    if (stored != null) {
                        episode.setIdAndroid(stored.getIdAndroid());
                        episode.setData(stored.getData());
                    }
                    dao.save(episode);
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        EventBus.Instance.post(new RefreshShowEpisodesEvent(show.getEpguideName(), null));
    }
}
