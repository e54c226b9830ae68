/*
 * DAO contract for episodes, with lookups keyed either by a show's epguide name or by its stored
 * show id, down to season and episode number. It also answers watch-progress questions (next
 * episode to see, counts, whether all are watched), runs release-date queries and deletes a show's
 * episodes.
 */
package com.zenvotec.drid.episodetracker.db;

import com.zenvotec.drid.episodetracker.object.Episode;
import com.zenvotec.droid.core.db.BaseDao;

import java.util.Date;
import java.util.List;

public interface EpisodesDao extends BaseDao<Episode> {

    List<Episode> get(String epguideName);
    List<Episode> get(String epguideName, int season);
    Episode get(String epguideName, int season, int episode);

    List<Episode> getByShow(long showId);
    List<Episode> getByShow(long showId, int season);
    Episode getByShow(long showId, int season, int episode);

    boolean hasSeenAllEpisodesOfShow(long showId);
    boolean hasAtLeastOnEpisodeSaved(long showId);

    List<Episode> getByReleaseDate(Date releaseDate);

    List<Integer> getSeasonNumbers(long showId);
    List<Integer> getSeasonNumbers(String epguideName);

    List<Episode> getNewestToOlder(boolean releasedOnly);

    void deleteForShow(String epguide);

    List<Episode> getNextToSeeForEveryShow();
    Episode getNextToSee(String epguideName, boolean includeUnreleased);

    long getEpisodesCount(String epguideName);
    long getSeenEpisodesCount(String epguideName);
}
