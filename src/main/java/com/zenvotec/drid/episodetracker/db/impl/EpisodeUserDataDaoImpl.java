/*
 * Stores the watched flag for each episode in a separate table, linked to the episode by id, by
 * the episode's hashCode and by epguide name. Rows are found by that hash, which also decides in
 * isObjectSaved whether a record already exists. Per-show counts filter on the stored epguide
 * name.
 */
package com.zenvotec.drid.episodetracker.db.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import com.zenvotec.drid.episodetracker.db.EpisodeUserDataDao;
import com.zenvotec.drid.episodetracker.object.Episode;
import com.zenvotec.drid.episodetracker.object.EpisodeUserData;
import com.zenvotec.droid.core.db.ColumnType;
import com.zenvotec.droid.core.db.impl.AbstractDao;

import java.util.HashMap;
import java.util.Map;

public class EpisodeUserDataDaoImpl extends AbstractDao<EpisodeUserData> implements EpisodeUserDataDao {

    private static final String EPISODE_HASH = "episode_hash";
    private static final String IS_WATCHED = "is_watched";
    private static final String EPISODE_ID = "episode_id";
    private static final String EPGUIDE_NAME = "epguide_name";

    public EpisodeUserDataDaoImpl(Class<EpisodeUserData> clazz, SQLiteOpenHelper db) {
        super(clazz, db, false);
    }

    @Override
    protected EpisodeUserData createObject(Cursor c) {
        EpisodeUserData data = new EpisodeUserData();

        data.setIdAndroid(c.getLong(c.getColumnIndex(BaseColumns._ID)));
        // Only the id and the watched flag (stored as 1 or 0) are read back; the link columns are
        // not mapped onto the object.
        data.setWatched(c.getInt(c.getColumnIndex(IS_WATCHED)) == 1);

        return data;
    }

    @Override
    protected ContentValues createCV(EpisodeUserData object) {
        ContentValues cv = new ContentValues();

        if (object.getIdAndroid() != null) {
            cv.put(BaseColumns._ID, object.getIdAndroid());
        }
        cv.put(IS_WATCHED, object.isWatched() ? 1 : 0);

        // Without a linked episode, none of the three link columns is written, so getData, which
        // searches by hash, cannot find that row.
        if (object.getEpisode() != null) {
            cv.put(EPISODE_ID, object.getEpisode().getIdAndroid());
            // getData matches on this hash, so two Episode objects meant to share a row need equal
            // hashCode values.
            cv.put(EPISODE_HASH, object.getEpisode().hashCode());
            cv.put(EPGUIDE_NAME, object.getEpisode().getEpguideName());
        }

        return cv;
    }

    @Override
    protected Map<String, ColumnType> buildTableColumns() {
        Map<String, ColumnType> columns = new HashMap<String, ColumnType>();

        columns.put(EPISODE_ID, ColumnType.INTEGER);
        columns.put(EPISODE_HASH, ColumnType.INTEGER);
        columns.put(IS_WATCHED, ColumnType.INTEGER);
        columns.put(EPGUIDE_NAME, ColumnType.TEXT);

        return columns;
    }

    @Override
    public EpisodeUserData getData(Episode episode) {
        // The hash is an int, so it is written into the SQL text instead of being bound to a
        // placeholder.
        String query = "SELECT * FROM " + getTableName() + " WHERE " + EPISODE_HASH + " = " + episode.hashCode();
        return findSingle(query);
    }

    @Override
    public long getCount(String epguideName, boolean seenOnly) {
        // Only ids are selected because the base class counts the rows. String.valueOf turns a
        // null name into the text null, which matches no real show.
        String query = "SELECT " + BaseColumns._ID + " FROM " + getTableName() + " WHERE " + EPGUIDE_NAME + "=?";

        if (seenOnly) {
            query += " AND " + IS_WATCHED + "=1";
        }

        return super.count(query, String.valueOf(epguideName));
    }

    @Override
    protected boolean isObjectSaved(EpisodeUserData object) {
        // A record counts as saved when any row carries the linked episode's hash. This relies on
        // getEpisode being set, as EpisodesDaoImpl.save does before saving.
        EpisodeUserData cached = getData(object.getEpisode());

        return cached != null;
    }
}
