package com.zenvotec.drid.episodetracker.util;

import com.google.gson.JsonObject;
import com.zenvotec.drid.episodetracker.object.Episode;
import com.zenvotec.drid.episodetracker.object.Show;
import com.zenvotec.droid.core.LogService;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Turns the epguides API's JSON answers into the app's objects.
 */
public class RestHelper {

    private static final String RELEASE_DATE_FORMAT = "yyyy-MM-dd";

    /**
     * Null when the answer carries an error or lacks one of the show's fields.
     */
    public static Show convertShow(JsonObject json) {
        if (json == null || json.has(Const.JSON_ERROR) || !json.has(Show.JsonField.epguide_name.name())
                || !json.has(Show.JsonField.imdb_id.name()) || !json.has(Show.JsonField.title.name())) {
            return null;
        }
        Show show = new Show();
        show.setEpguideName(json.get(Show.JsonField.epguide_name.name()).getAsString());
        show.setImdbId(json.get(Show.JsonField.imdb_id.name()).getAsString());
        show.setTitle(json.get(Show.JsonField.title.name()).getAsString());
        return show;
    }

    /**
     * One episode of a show's answer; its show is the epguide name of the show it carries. A date
     * that does not read as yyyy-MM-dd leaves the release date unset.
     */
    public static Episode convertEpisode(JsonObject json) {
        Episode episode = new Episode();
        episode.setSeason(json.get(Episode.JsonField.season.name()).getAsInt());
        episode.setEpisode(json.get(Episode.JsonField.number.name()).getAsInt());
        episode.setEpisodeName(json.get(Episode.JsonField.title.name()).getAsString());
        episode.setEpguideName(json.getAsJsonObject(Episode.JsonField.show.name())
                .get(Show.JsonField.epguide_name.name()).getAsString());
        try {
            episode.setReleaseDate(new SimpleDateFormat(RELEASE_DATE_FORMAT, Locale.US)
                    .parse(json.get(Episode.JsonField.release_date.name()).getAsString()));
        } catch (ParseException e) {
            LogService.logException(e);
        }
        return episode;
    }
}
