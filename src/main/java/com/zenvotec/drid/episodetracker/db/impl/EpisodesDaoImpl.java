/*
 * Stores episodes in a table of their own and keeps each one's watched record in the user-data
 * table in step with it. save writes the episode, gives it the new id, then saves its user data
 * through the user-data DAO, which is fetched lazily from the Database singleton. Loading an
 * episode attaches its user data the same way, so each loaded episode costs one extra query on the
 * other table. Lookups filter by epguide name or by a show id that createCV resolves through the
 * shows DAO on each write. The next-to-see queries join both tables on episode_id and is_watched.
 */
package com.zenvotec.drid.episodetracker.db.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;
import android.util.Log;

import com.zenvotec.drid.episodetracker.app.Database;
import com.zenvotec.drid.episodetracker.db.EpisodeUserDataDao;
import com.zenvotec.drid.episodetracker.db.EpisodesDao;
import com.zenvotec.drid.episodetracker.db.ShowsDao;
import com.zenvotec.drid.episodetracker.object.Episode;
import com.zenvotec.drid.episodetracker.object.Show;
import com.zenvotec.drid.episodetracker.util.Const;
import com.zenvotec.droid.core.db.ColumnType;
import com.zenvotec.droid.core.db.impl.AbstractDao;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class EpisodesDaoImpl extends AbstractDao<Episode> implements EpisodesDao {

    /**
     * Column names, used as keys by both createCV and createObject.
     */
    public static final String EPGUIDE_NAME = "epguideName";
    public static final String EPISODE_NAME = "episodeName";
    public static final String SEASON = "season";
    public static final String EPISODE = "episode";
    public static final String RELEASE_DATE = "releaseDate";
    public static final String WATCHED = "watched";
    public static final String SHOW_ID = "showId";

    private EpisodeUserDataDao dataDao;

    public EpisodesDaoImpl(Class<Episode> clazz, SQLiteOpenHelper db) {
        super(clazz, db, false);
    }

    /**
     * Fetched on first use rather than in the constructor: Database builds this DAO inside its own
     * constructor, before getInstance can return anything.
     */
    private EpisodeUserDataDao getDataDao() {
        if (dataDao == null) {
            dataDao = Database.getInstance().getDao(EpisodeUserDataDao.class);
        }

        return dataDao;
    }

    @Override
    public Long save(Episode object) {
        // Links the data to this episode so its id, hash and name are stored with the watched
        // flag. The episode is saved first, so that a new one has its id by then.
        object.getData().setEpisode(object);

        Long id = super.save(object);
        // The id is set before the user data is saved, because the user data's createCV reads it
        // for episode_id.
        object.setIdAndroid(id);
        getDataDao().save(object.getData());

        return id;
    }

    @Override
    protected Episode createObject(Cursor c) {
        Episode episode = null;

        // Guards against a cursor not positioned on a row (before the first or past the last),
        // returning null instead of reading.
        if (c.getPosition() < c.getCount() && c.getPosition() > -1) {
            episode = new Episode();

            episode.setIdAndroid(c.getLong(c.getColumnIndex(BaseColumns._ID)));
            episode.setEpguideName(c.getString(c.getColumnIndex(EPGUIDE_NAME)));
            episode.setEpisodeName(c.getString(c.getColumnIndex(EPISODE_NAME)));
            episode.setSeason(c.getInt(c.getColumnIndex(SEASON)));
            episode.setEpisode(c.getInt(c.getColumnIndex(EPISODE)));

            long releaseDate = c.getLong(c.getColumnIndex(RELEASE_DATE));
            // A stored value of 0 or less leaves the release date null, which createCV then omits
            // on the next save.
            if (releaseDate > 0) {
                episode.setReleaseDate(new Date(releaseDate));
            }
            // One extra query per loaded episode: the user-data row is found by this episode's
            // hashCode.
            episode.setData(getDataDao().getData(episode));
        }

        return episode;
    }

    @Override
    protected ContentValues createCV(Episode episode) {
        ContentValues cv = new ContentValues();

        // Null fields are left out of the values. Season, episode and the watched mirror are
        // always written.
        if (episode.getIdAndroid() != null) {
            cv.put(BaseColumns._ID, episode.getIdAndroid());
        }
        if (episode.getEpguideName() != null) {
            cv.put(EPGUIDE_NAME, episode.getEpguideName());
        }
        if (episode.getEpisodeName() != null) {
            cv.put(EPISODE_NAME, episode.getEpisodeName());
        }
        if (episode.getReleaseDate() != null) {
            cv.put(RELEASE_DATE, episode.getReleaseDate().getTime());
        }

        cv.put(SEASON, episode.getSeason());
        cv.put(EPISODE, episode.getEpisode());
        // Mirrors the user data, which every save of the watched mark goes through.
        cv.put(WATCHED, episode.getData().isWatched() ? 1 : 0);
        // Every write looks up the show by epguide name. With no such show the show id is not
        // written, so show-id lookups such as getByShow and hasSeenAllEpisodesOfShow miss this
        // episode.
        Show show = Database.getInstance().getDao(ShowsDao.class).get(episode.getEpguideName());
        if (show != null) {
            cv.put(SHOW_ID, show.getIdAndroid());
        }

        return cv;
    }

    @Override
    protected Map<String, ColumnType> buildTableColumns() {
        Map<String, ColumnType> columns = new HashMap<String, ColumnType>();

        columns.put(EPGUIDE_NAME, ColumnType.TEXT);
        columns.put(EPISODE_NAME, ColumnType.TEXT);
        columns.put(SEASON, ColumnType.INTEGER);
        columns.put(EPISODE, ColumnType.INTEGER);
        columns.put(RELEASE_DATE, ColumnType.INTEGER);
        columns.put(WATCHED, ColumnType.INTEGER);
        columns.put(SHOW_ID, ColumnType.INTEGER);

        return columns;
    }

    @Override
    public List<Episode> get(String epguideName) {
        // Orders by episode number only, so seasons interleave: S2E3 comes before S1E2.
        String query = "SELECT * FROM " + getTableName() +
                " WHERE " + EPGUIDE_NAME + "=?" +
                " ORDER BY " + EPISODE + " DESC";

        return super.find(query, String.valueOf(epguideName));
    }

    @Override
    public List<Episode> get(String epguideName, int season) {
        List<Episode> list;

        // A null name returns an empty list without running a query.
        if (epguideName == null) {
            list = new ArrayList<Episode>();

        } else {
            String query = "SELECT * FROM " + getTableName() +
                    " WHERE " + EPGUIDE_NAME + "=?" +
                    " AND " + SEASON + "=?" +
                    " ORDER BY " + EPISODE + " DESC";

            list = super.find(query, epguideName, String.valueOf(season));

        }

        return list;
    }

    @Override
    public Episode get(String epguideName, int season, int episode) {
        String query = "SELECT * FROM " + getTableName() + " WHERE " + EPGUIDE_NAME + "=?" +
                " AND " + SEASON + "=?" + " AND " + EPISODE + "=? LIMIT 1";

        List<Episode> result = super.find(query, epguideName, String.valueOf(season), String.valueOf(episode));

        // Null when nothing matches; LIMIT 1 keeps at most one row.
        return result.size() > 0 ? result.get(0) : null;
    }

    @Override
    public List<Episode> getByShow(long showId) {
        String query = "SELECT * FROM " + getTableName() +
                " WHERE " + SHOW_ID + "=?";

        // No ORDER BY here, so the rows come back in whatever order SQLite returns them.
        return super.find(query, showId + "");
    }

    @Override
    public List<Episode> getByShow(long showId, int season) {
        // Same filter as the single-season lookup by name, but by stored show id; episodes
        // descending within the season.
        String query = "SELECT * FROM " + getTableName() +
                " WHERE " + SHOW_ID + "=?" +
                " AND " + SEASON + "=?" +
                " ORDER BY " + EPISODE + " DESC";

        return super.find(query, showId + "", String.valueOf(season));
    }

    @Override
    public Episode getByShow(long showId, int season, int episode) {
        String query = "SELECT * FROM " + getTableName() +
                " WHERE " + SHOW_ID + "=?" +
                " AND " + SEASON + "=?" +
                " AND " + EPISODE + "=?" +
                " LIMIT 1";

        List<Episode> result = super.find(query, showId + "", String.valueOf(season), String.valueOf(episode));

        return result.size() > 0 ? result.get(0) : null;
    }

    @Override
    public boolean hasSeenAllEpisodesOfShow(long showId) {
        String query = "SELECT " + BaseColumns._ID + " FROM " + getTableName() +
                " WHERE " + SHOW_ID + "=?" +
                " AND " + WATCHED + "=?";

        // Counts this show's rows whose mirror column is 0. The result is true when there are
        // none, which also holds for a show with no episodes stored.
        return super.count(query, showId + "", "0") < 1;
    }

    @Override
    public boolean hasAtLeastOnEpisodeSaved(long showId) {
        String query = "SELECT " + BaseColumns._ID + " FROM " + getTableName() +
                " WHERE " + SHOW_ID + "=?";

        return super.count(query, showId + "") > 0;
    }

    @Override
    public List<Episode> getByReleaseDate(Date releaseDate) {
        // Both ends are inclusive, so an episode stamped exactly one day after the given instant
        // also matches.
        long before = releaseDate.getTime();
        long after = before + Const.ONE_DAY_MILIS;

        String query = "SELECT * FROM " + getTableName() +
                " WHERE " + RELEASE_DATE + " >= ?" +
                " AND " + RELEASE_DATE + " <= ?";

        return find(query, String.valueOf(before), String.valueOf(after));
    }

    @Override
    public List<Integer> getSeasonNumbers(long showId) {
        String query = "SELECT DISTINCT " + SEASON + " FROM " + getTableName() + " WHERE " + SHOW_ID + "=?" +
                " ORDER BY " + SEASON + " DESC";

        // The id is bound as text; the private helper reads the seasons and closes the cursor.
        Cursor c = database.getReadableDatabase().rawQuery(query, new String[] { "" + showId });

        return getSeasonNumbers(c);
    }

    @Override
    public List<Integer> getSeasonNumbers(String epguideName) {
        String query = "SELECT DISTINCT " + SEASON + " FROM " + getTableName() + " WHERE " + EPGUIDE_NAME + "=?" +
                " ORDER BY " + SEASON + " DESC";

        Cursor c = database.getReadableDatabase().rawQuery(query, new String[] { String.valueOf(epguideName) });

        return getSeasonNumbers(c);
    }

    @Override
    public List<Episode> getNewestToOlder(boolean releasedOnly) {
        String query;

        if (!releasedOnly) {
            query = "SELECT * FROM " + getTableName() + " ORDER BY " + RELEASE_DATE + " DESC";
        } else {
            // The current time is written into the SQL text, and released means a release date at
            // or before now. Episodes saved without a date have NULL there and fail the test; in
            // the unfiltered branch SQLite sorts those NULLs last in DESC order.
            query = "SELECT * FROM " + getTableName() + " WHERE " + RELEASE_DATE + " <= " + System.currentTimeMillis() + " " +
                    "ORDER BY " + RELEASE_DATE + " DESC";
        }

        return find(query);
    }

    @Override
    public void deleteForShow(String epguide) {
        // The rows are loaded first so that the same list can go to the delete-list event after
        // each one is deleted.
        List<Episode> toDelete = get(epguide);

        for (Episode ep: toDelete) {
            delete(ep);
        }

        fireEventDeleteList(toDelete);
    }

    @Override
    public List<Episode> getNextToSeeForEveryShow() {
        // One next-to-see lookup per distinct epguide name, with unreleased episodes excluded;
        // shows with no result are skipped, so the list can be shorter than the number of names.
        List<String> allShowsEpguideNames = getShowEpguideNames();
        List<Episode> result = new ArrayList<Episode>(allShowsEpguideNames.size());

        Episode singleResult;

        for (String epguideName: allShowsEpguideNames) {
            singleResult = getNextToSee(epguideName, false);

            if (singleResult != null) {
                result.add(singleResult);
            }
        }

        return result;
    }

    @Override
    public Episode getNextToSee(String epguideName, boolean includeUnreleased) {
        Episode episode = null;
        // The literal column names episode_id and is_watched in the join must match the user-data
        // DAO's column constants.
        EpisodeUserDataDao userDataDao = Database.getInstance().getDao(EpisodeUserDataDao.class);

        // Only the episode's columns: the user data's _id would otherwise stand for the episode's.
        String query = "SELECT t1.* FROM " + getTableName() + " AS t1 " +
                "JOIN " + userDataDao.getTableName() + " AS t2 " +
                "ON t1." + BaseColumns._ID + "=t2.episode_id " +
                " WHERE t2.is_watched = 0" +
                " AND t1." + EPGUIDE_NAME + "=?" +
                " ORDER BY " + SEASON + " ASC, " + EPISODE + " ASC LIMIT 1";

        // Only the lowest season and episode among the unwatched rows is taken; it is not checked
        // for release yet.
        List<Episode> found = super.find(query, String.valueOf(epguideName));
        Episode singleResult = found.size() > 0 ? found.get(0) : null;
        if (singleResult == null) {
            // no unwatched episode found, fall back to the first episode of the show
            query = "SELECT * FROM " + getTableName() +
                    " WHERE " + EPGUIDE_NAME + "=?" +
                    " ORDER BY " + SEASON + " ASC, " + EPISODE + " ASC LIMIT 1";

            found = super.find(query, String.valueOf(epguideName));
            singleResult = found.size() > 0 ? found.get(0) : null;
            // No episode at all, or the first one is already watched: there is nothing to return.
            if (singleResult == null || singleResult.getData().isWatched()) {
                return episode;
            }
        }

        // Release is checked only on the one row found, so no later episode is tried. Example: S1
        // fully watched and S2E1 unwatched but not yet released gives null when includeUnreleased
        // is false.
        if (includeUnreleased) {
            episode = singleResult;
        } else if (singleResult.isReleased()) {
            episode = singleResult;
        }

        return episode;
    }

    @Override
    public long getEpisodesCount(String epguideName) {
        String query = "SELECT " + BaseColumns._ID + " FROM " + getTableName() + " WHERE " + EPGUIDE_NAME + "=?";

        return super.count(query, String.valueOf(epguideName));
    }

    @Override
    public long getSeenEpisodesCount(String epguideName) {
        // Counted from the user-data table's watched rows for this name, not from this table's
        // watched column.
        return Database.getInstance().getDao(EpisodeUserDataDao.class).getCount(epguideName, true);
    }

    private List<Integer> getSeasonNumbers(Cursor c) {
        List<Integer> list;

        // Both branches return a new list, empty when the cursor has no rows, and the cursor is
        // closed here in either case.
        Log.d("Get objects", "Found " + c.getCount() + " record(s)");
        if (c.moveToFirst()) {
            list = new LinkedList<Integer>();

            do {
                int season = c.getInt(c.getColumnIndex(SEASON));

                list.add(season);
            } while (c.moveToNext());

        } else {
            list = new LinkedList<Integer>();
        }
        c.close();

        return list;
    }

    private List<String> getShowEpguideNames() {
        // Names come from stored episodes, so a show without any episode is never listed.
        String query = "SELECT DISTINCT " + EPGUIDE_NAME + " FROM " + getTableName();
        Cursor c = database.getReadableDatabase().rawQuery(query, new String[] {});

        List<String> list;

        if (c.moveToFirst()) {
            list = new ArrayList<String>();

            do {
                String epguide = c.getString(c.getColumnIndex(EPGUIDE_NAME));
                list.add(epguide);
            } while (c.moveToNext());

        } else {
            list = new ArrayList<String>();
        }
        c.close();

        return list;
    }

    @Override
    protected boolean isObjectSaved(Episode object) {
        // Saved means a row for the same name, season and episode exists and equals the object; a
        // different row in the same slot counts as not saved.
        Episode cached = get(object.getEpguideName(), object.getSeason(), object.getEpisode());

        return cached == null ? false : cached.equals(object);
    }
}
