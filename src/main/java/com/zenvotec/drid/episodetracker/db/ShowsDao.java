/*
 * DAO contract for shows, adding lookup of one show by its epguide name.
 */
package com.zenvotec.drid.episodetracker.db;

import com.zenvotec.drid.episodetracker.object.Show;
import com.zenvotec.droid.core.db.BaseDao;

public interface ShowsDao extends BaseDao<Show> {

    public Show get(String epguideName);
}
