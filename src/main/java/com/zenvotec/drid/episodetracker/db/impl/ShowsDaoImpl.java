/*
 * Maps Show objects to and from rows of a SQLite table through the generic AbstractDao base.
 * createObject reads the current cursor row into a Show, createCV turns a Show into ContentValues,
 * and buildTableColumns declares the three text columns. get looks a show up by its epguideName
 * with a raw SELECT run through find. isObjectSaved uses that same lookup to decide whether an
 * object already matches a stored row.
 */
package com.zenvotec.drid.episodetracker.db.impl;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;

import com.zenvotec.drid.episodetracker.db.ShowsDao;
import com.zenvotec.drid.episodetracker.object.Show;
import com.zenvotec.drid.episodetracker.util.LogCategory;
import com.zenvotec.droid.core.LogService;
import com.zenvotec.droid.core.db.ColumnType;
import com.zenvotec.droid.core.db.impl.AbstractDao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShowsDaoImpl extends AbstractDao<Show> implements ShowsDao {

    /**
     * Column names shared by the query in get, the cursor reads in createObject, the values in
     * createCV and the column map, so changing one constant changes every use at once.
     */
    public static final String EPGUIDE_NAME = "epguideName";
    public static final String IMDB_ID = "imdbId";
    public static final String TITLE = "title";

    public ShowsDaoImpl(Class<Show> type, SQLiteOpenHelper database) {
        super(type, database);
    }


    /**
     * Returns the first row whose epguideName equals the argument, or null when find returns null
     * or an empty list; a null argument becomes the text null through String.valueOf.
     */
    @Override
    public Show get(String epguideName) {
        // single quotes are doubled so the name stays inside the SQL string literal
        String query = "SELECT * FROM " + getTableName() + " WHERE " + EPGUIDE_NAME + "='"
                + String.valueOf(epguideName).replace("'", "''") + "' LIMIT 1";
        Show result = null;
        List<Show> objects = super.find(query);
        if(objects != null && objects.size() >= 1) {
            if(objects.size() > 1) {
                LogService.logEvent(LogCategory.UNEXPECTED_INCOME, "Warning", "Expected 1, got " + objects.size() + " results (" + query + ")");
            }
            result = objects.get(0);
        }
        return result;
    }

    @Override
    protected Show createObject(Cursor c) {
        Show object = null;
        // A row is read only while the cursor sits on a real row, 0 to count-1; a cursor before
        // the first or after the last row yields null instead of throwing.
        if (c.getPosition() < c.getCount() && c.getPosition() > -1) {
            object = new Show();
            object.setIdAndroid(c.getLong(c.getColumnIndex(ID)));
            object.setEpguideName(c.getString(c.getColumnIndex(EPGUIDE_NAME)));
            object.setImdbId(c.getString(c.getColumnIndex(IMDB_ID)));
            object.setTitle(c.getString(c.getColumnIndex(TITLE)));
        }
        return object;
    }

    @Override
    protected ContentValues createCV(Show object) {
        ContentValues cv = new ContentValues();
        // Null fields are left out rather than put as null, so a Show without an id carries no ID
        // value and a Show without a title adds no TITLE key.
        if (object.getIdAndroid() != null) {
            cv.put(ID, object.getIdAndroid());
        }
        if (object.getEpguideName() != null) {
            cv.put(EPGUIDE_NAME, object.getEpguideName());
        }
        if (object.getImdbId() != null) {
            cv.put(IMDB_ID, object.getImdbId());
        }
        if (object.getTitle() != null) {
            cv.put(TITLE, object.getTitle());
        }
        return cv;
    }

    @Override
    protected Map<String, ColumnType> buildTableColumns() {
        Map<String, ColumnType> columns = new HashMap<>();
        // The three data columns are all TEXT and use the same keys the cursor reads; the ID
        // column read in createObject is not part of this map.
        columns.put(IMDB_ID, ColumnType.TEXT);
        columns.put(EPGUIDE_NAME, ColumnType.TEXT);
        columns.put(TITLE, ColumnType.TEXT);
        return columns;
    }

    @Override
    protected boolean isObjectSaved(Show object) {
        // Looks the show up by epguideName alone, then relies on Show.equals to compare the stored
        // row with the given object; when no row has that name, the object counts as not saved.
        Show cached = get(object.getEpguideName());
        return cached != null && cached.equals(object);
    }
}
