/*
 * DAO contract for per-episode user data: looks up one episode's watched record and counts a
 * show's records, optionally the watched ones only.
 */
package com.zenvotec.drid.episodetracker.db;

import com.zenvotec.drid.episodetracker.object.Episode;
import com.zenvotec.drid.episodetracker.object.EpisodeUserData;
import com.zenvotec.droid.core.db.BaseDao;

public interface EpisodeUserDataDao extends BaseDao<EpisodeUserData> {

    EpisodeUserData getData(Episode episode);
    long getCount(String epguideName, boolean seenOnly);

}
