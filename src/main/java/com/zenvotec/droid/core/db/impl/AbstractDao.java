/*
 * SQLite-backed base DAO. Subclasses supply the column map and the mappings from object to
 * ContentValues and from cursor to object; this class builds the table, runs queries and turns
 * cursors into lists. The table is named after the entity class and gets an autoincrement _id key.
 * save inserts or updates depending on whether the object already has an Android ID. An insert, an
 * update that changed rows, a delete or a clear each posts a matching event on EventBus.Instance,
 * unless autoEventFire was false at construction. Every query goes through the shared
 * SQLiteOpenHelper and closes its cursor before returning.
 */
package com.zenvotec.droid.core.db.impl;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCantOpenDatabaseException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.zenvotec.droid.core.db.BaseDao;
import com.zenvotec.droid.core.db.ColumnType;
import com.zenvotec.droid.core.event.DeleteEvent;
import com.zenvotec.droid.core.event.DeleteListEvent;
import com.zenvotec.droid.core.event.InsertEvent;
import com.zenvotec.droid.core.event.InsertListEvent;
import com.zenvotec.droid.core.event.UpdateEvent;
import com.zenvotec.droid.core.event.UpdateListEvent;
import com.zenvotec.droid.core.object.CachableObject;
import com.zenvotec.droid.core.util.EventBus;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public abstract class AbstractDao<T extends CachableObject> implements BaseDao<T> {

    /**
     * Primary-key column created by buildCreateQuery and matched by findOne, delete, update and
     * count.
     */
    public static final String ID = "_id";

    protected SQLiteOpenHelper database;
    private Class<T> type;
    /**
     * When false, none of the fireEvent methods post anything.
     */
    private boolean autoEventFire;

    public AbstractDao(Class<T> type, SQLiteOpenHelper database, boolean autoEventFire) {
        this.database = database;
        this.type = type;
        this.autoEventFire = autoEventFire;
    }

    /**
     * Events are posted by default.
     */
    public AbstractDao(Class<T> type, SQLiteOpenHelper database) {
        this(type, database, true);
    }

    /**
     * buildCreateQuery adds _id itself, so this map supplies the remaining columns, emitted in the
     * map's iteration order.
     */
    protected abstract Map<String, ColumnType> buildTableColumns();

    /**
     * Used for both insert and update; its keys go straight to SQLite as column names.
     */
    protected abstract ContentValues createCV(T object);

    /**
     * Called with the cursor already on a row; get advances the cursor itself afterwards, so this
     * must not move it.
     */
    protected abstract T createObject(Cursor c);

    @Override
    public T findOne(Long id) {
        SQLiteDatabase db = database.getWritableDatabase();

        // The ID is bound as a string parameter; a null id becomes the text "null".
        Cursor c = db.rawQuery("SELECT * FROM " + getTableName() + " WHERE " + ID + "=?", new String[]{id + ""});

        T object = null;
        // Only the first row is used; a miss logs a warning and returns null.
        if (c.moveToFirst()) {
            Log.d("Get object", "Object by ID " + id + " found");
            object = createObject(c);
        } else {
            Log.w("Get object", "Object by ID " + id + " not found");
        }

        c.close();
        return object;
    }

    @Override
    public List<T> findAll() {
        SQLiteDatabase db = database.getWritableDatabase();

        Cursor c = db.rawQuery("SELECT * FROM " + getTableName(), new String[]{});
        List<T> objects = this.get(c);

        c.close();
        return objects;
    }

    @SuppressLint("NewApi")
    protected List<T> get(Cursor c) {
        List<T> objects = null;
        try {
            Log.d("Get objects", "Found " + c.getCount() + " record(s)");
            if (c.moveToFirst()) {
                objects = new LinkedList<>();
                do {
                    T object = createObject(c);
                    objects.add(object);
                } while (c.moveToNext());
            } else {
                objects = new LinkedList<>();
            }
        } catch (SQLiteCantOpenDatabaseException e) {
            Log.e("Database", "SQLiteCantOpenDatabaseException");
            objects = new LinkedList<>();
        }
        return objects;
    }

    @Override
    public List<T> find(String query, String... args) {
        // query is raw SQL whose ? placeholders are bound from args in order; the rows are mapped
        // through get.
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor c = db.rawQuery(query, args);
        List<T> objects = this.get(c);
        c.close();
        return objects;
    }

    @Override
    public String buildCreateQuery() {
        // For an entity class Note with columns title TEXT and rank INTEGER this builds "CREATE
        // TABLE Note ( _id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, rank INTEGER)".
        StringBuilder bld = new StringBuilder("CREATE TABLE " + getTableName() + " ( " + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, ");

        Map<String, ColumnType> cols = this.buildTableColumns();
        // The keys are copied to a list so they can be indexed alongside i.
        List<String> keys = new LinkedList<>(cols.keySet());
        for (int i = 0; i < cols.size(); i++) {
            String name = keys.get(i);
            bld.append(name + " " + cols.get(name).name());
            // The last column closes the parenthesis; every earlier one is followed by a
            // separator.
            if (i == cols.size() - 1) {
                bld.append(")");
            } else {
                bld.append(", ");
            }
        }

        Log.d("Create Query", bld.toString());

        return bld.toString();
    }

    @Override
    public void delete(T object) {
        SQLiteDatabase db = database.getWritableDatabase();

        // Deletes by the object's Android ID; the event is posted whatever the affected count,
        // including 0.
        int affected = db.delete(getTableName(), ID + "=?", new String[]{object.getIdAndroid() + ""});
        Log.d("Delete object", "Delete row(s) affected " + affected);
        fireEventDelete(object);
    }

    @Override
    public Long save(T object) {
        long id = 0;
        // An object whose Android ID is null counts as new. insert returns the row ID or -1, and
        // update returns the object's ID or 0 when no row changed.
        if (!isObjectSaved(object)) {
            id = insert(object);
        } else {
            id = update(object);
        }
        return id;
    }

    protected Long insert(T object) {
        SQLiteDatabase db = database.getWritableDatabase();

        // SQLiteDatabase.insert returns -1 when the row is rejected.
        long id = db.insert(getTableName(), null, createCV(object));
        if (id == -1) {
            Log.e("Insert object", "Error inserting object");
        } else {
            Log.d("Insert object", "Object inserted successfully, ID: " + id);
        }
        // The row is read back so the event carries the object as stored, with its assigned ID,
        // instead of the caller's instance.
        T newObject = this.findOne(id);
        fireEventInsert(newObject);
        return id;
    }

    protected long update(T object) {
        SQLiteDatabase db = database.getWritableDatabase();

        int affected = db.update(getTableName(), createCV(object), ID + "=?",
                new String[]{object.getIdAndroid() + ""});

        Log.d("Update object", "Update row(s) affected " + affected);

        long id = 0;
        // When no row matched the ID, no event is posted and 0 is returned.
        if (affected > 0) {
            fireEventUpdate(object);
            id = object.getIdAndroid();
        }
        return id;
    }

    @Override
    public void clear() {
        Log.d("Clear table", getTableName());
        // Rows are read before the delete so the list event can carry them; the event is posted
        // before the delete is issued.
        List<T> toDeleteList = this.findAll();

        fireEventDeleteList(toDeleteList);

        SQLiteDatabase db = database.getWritableDatabase();
        db.delete(getTableName(), null, null);
    }

    @Override
    public String getTableName() {
        // For example, an entity class Note maps to table Note.
        return type.getSimpleName();
    }

    protected boolean isObjectSaved(T object) {
        return object.getIdAndroid() != null;
    }

    protected void fireEventInsert(T object) {
        if (autoEventFire)
            EventBus.Instance.post(new InsertEvent(object));
    }

    protected void fireEventUpdate(T object) {
        if (autoEventFire)
            EventBus.Instance.post(new UpdateEvent(object));
    }

    protected void fireEventDelete(T object) {
        if (autoEventFire)
            EventBus.Instance.post(new DeleteEvent(object));
    }

    @SuppressWarnings("unchecked")
    protected void fireEventInsertList(List<T> object) {
        if (autoEventFire)
            EventBus.Instance.post(new InsertListEvent((List) object));
    }

    @SuppressWarnings("unchecked")
    protected void fireEventUpdateList(List<T> object) {
        if (autoEventFire)
            EventBus.Instance.post(new UpdateListEvent((List) object));
    }

    @SuppressWarnings("unchecked")
    protected void fireEventDeleteList(List<T> object) {
        if (autoEventFire)
            EventBus.Instance.post(new DeleteListEvent((List) object));
    }

    protected long count(String query, String... args) {
        SQLiteDatabase db = database.getReadableDatabase();
        Cursor c = db.rawQuery(query, args);
        // Counts by running the whole query and reading the cursor's row count, then widens it to
        // long.
        int count = c.getCount();
        c.close();
        return count;
    }

    @Override
    public long count() {
        // Selects only _id, since just the number of rows is needed.
        return this.count("SELECT " + ID + " FROM " + getTableName());
    }

    /**
     * Returns the first row of the query, or null when there is none; more than one row logs a
     * warning first.
     */
    public T findSingle(String query, String... args) {
        List<T> results = find(query, args);

        T t = null;
        if (results != null && results.size() != 0) {

            if (results.size() > 1) {
                Log.w("AbstractDao", "Query " + query + " returned more than one results, returning first...");
            }

            t = results.get(0);
        }

        return t;
    }
}
