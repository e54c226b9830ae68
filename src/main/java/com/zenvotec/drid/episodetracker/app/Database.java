/*
 * Opens the app's SQLite file through one shared helper that owns one DAO for each interface:
 * episode user data, episodes and shows. The constructor builds the DAOs, and getDao looks them up
 * by interface class. onCreate runs each DAO's create statement. onUpgrade adds two user-data
 * columns when the stored version is below 2, then re-saves every episode on a background thread.
 * initialize must run before getInstance, which throws otherwise.
 */
package com.zenvotec.drid.episodetracker.app;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvotec.drid.episodetracker.db.EpisodeUserDataDao;
import com.zenvotec.drid.episodetracker.db.EpisodesDao;
import com.zenvotec.drid.episodetracker.db.ShowsDao;
import com.zenvotec.drid.episodetracker.db.impl.EpisodeUserDataDaoImpl;
import com.zenvotec.drid.episodetracker.db.impl.EpisodesDaoImpl;
import com.zenvotec.drid.episodetracker.db.impl.ShowsDaoImpl;
import com.zenvotec.drid.episodetracker.object.Episode;
import com.zenvotec.drid.episodetracker.object.EpisodeUserData;
import com.zenvotec.drid.episodetracker.object.Show;
import com.zenvotec.droid.core.db.BaseDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Database extends SQLiteOpenHelper {

    private static Database instance;

    /**
     * Initial capacity of the DAO map, matching the three DAOs the constructor registers.
     */
    private static final int DAO_IMPLEMENTATIONS = 3;
    /**
     * Schema version passed to SQLiteOpenHelper; raising it makes the framework call onUpgrade
     * with the stored and the new version.
     */
    private static final int VERSION = 3;

    public static final String DB_NAME = "episode_tracker.db";

    private Map<Class, BaseDao> daoMap;

    public static Database getInstance() {
        if (instance == null) {
            throw new RuntimeException("You need to initialize before geting instance");
        }

        return instance;
    }

    /**
     * Double-checked creation: a second or racing call keeps the first instance and ignores its
     * own Context.
     */
    public static void initialize(Context context) {
        if (instance == null) {
            synchronized (Database.class) {
                if (instance == null) {
                    instance = new Database(context);
                }
            }
        }
    }

    private Database(Context context) {
        super(context, DB_NAME, null, VERSION);
        this.daoMap = new HashMap<Class, BaseDao>(DAO_IMPLEMENTATIONS);

        daoMap.put(EpisodeUserDataDao.class, new EpisodeUserDataDaoImpl(EpisodeUserData.class, this));
        daoMap.put(EpisodesDao.class, new EpisodesDaoImpl(Episode.class, this));
        daoMap.put(ShowsDao.class, new ShowsDaoImpl(Show.class, this));
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs when the database file has no schema yet; each DAO supplies its own CREATE
        // statement, in the HashMap's unspecified order.
        for (BaseDao dao: daoMap.values()) {
            db.execSQL(dao.buildCreateQuery());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Example: upgrading from 1 to 3 passes this test and adds both columns; upgrading from 2
        // to 3 does not, so the columns are added at most once.
        if (oldVersion < 2 && newVersion >= 2) {
            String alterQuery = "ALTER TABLE " + getDao(EpisodeUserDataDao.class).getTableName() + " ADD COLUMN episode_id INTEGER DEFAULT 0";
            db.execSQL(alterQuery);
            alterQuery = "ALTER TABLE " + getDao(EpisodeUserDataDao.class).getTableName() + " ADD COLUMN epguide_name TEXT";
            db.execSQL(alterQuery);

            // The re-save goes through the DAOs, which open the database through this helper. It
            // runs on a thread of its own, whose first query waits until this open has finished,
            // so it needs no looper and keeps off the thread that opened the database.
            new Thread(new Runnable() {
                @Override
                public void run() {

                    EpisodesDao dao = getDao(EpisodesDao.class);
                    List<Episode> allEpisodes = dao.findAll();

                    for (Episode episode: allEpisodes) {
                        //the save will add corresponding data id
                        dao.save(episode);
                    }
                }
            }).start();

        }
    }

    /**
     * Keys are the interface classes, so callers pass EpisodesDao.class, not
     * EpisodesDaoImpl.class; any other key throws. The unchecked cast relies on the constructor
     * pairing each key with an implementation of that interface.
     */
    public <T extends BaseDao> T getDao(Class<T> daoType) {
        if (!daoMap.containsKey(daoType)) {
            throw new RuntimeException("Specified DAO not defined in method, fix it");
        }

        return (T) daoMap.get(daoType);
    }

    /**
     * Calls clear on every registered DAO in turn, in the map's order.
     */
    public void clearAll() {
        for (BaseDao dao: daoMap.values()) {
            dao.clear();
        }
    }
}
