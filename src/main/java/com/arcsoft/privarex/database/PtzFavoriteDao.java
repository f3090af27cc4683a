/*
 * Stores rows keyed by ptzId, each with a source id, name, picture URL, creation time and tilt,
 * pan, status, focus and zoom values, in the ptzfavorite table of a SQLCipher database. It exposes
 * query, insert, update and delete on that one table to the content provider. An instance wraps an
 * already open database. The database helper calls the schema methods when the database is created
 * or upgraded.
 */
package com.arcsoft.privarex.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.arcsoft.privarex.database.db.CacheDao;

import net.sqlcipher.database.SQLiteDatabase;

public class PtzFavoriteDao implements CacheDao {
    /**
     * CONTENT_URI is what callers pass to a ContentResolver. TABLE_PATH is only its path part,
     * which the router registers so those URIs resolve to this table. ID_CONTENT_URI is the base
     * onto which insert appends the new row id.
     */
    public final static Uri CONTENT_URI = Uri.parse("content://tosee.tocoding.com.en.provider.cache/ptzfavorite");
    public final static Uri TABLE_PATH = Uri.parse("ptzfavorite");
    public final static Uri ID_CONTENT_URI = Uri.parse("content://tosee.tocoding.com.en.provider.cache/ptzfavorite/id/");
    private final SQLiteDatabase database;

    private static final String TABLE_NAME = "ptzfavorite";

    /**
     * query uses this column list when the caller passes none. The order matters, because the
     * helper's exists reads column 1 and expects it to be ptzId.
     */
    private final static String[] PROJECTION = new String[]{"_id", "ptzId", "srcId", "name", "picUrl", "createdtime", "tilt", "pan", "status", "focus", "zoom"};

    public PtzFavoriteDao(final SQLiteDatabase database) {
        this.database = database;
    }

    public void createTable() {
        final String create = "CREATE TABLE ptzfavorite (_id INTEGER PRIMARY KEY," +
                "ptzId TEXT," +
                "srcId TEXT," +
                "name TEXT," +
                "picUrl TEXT," +
                "createdtime TEXT," +
                "tilt INTEGER," +
                "pan INTEGER," +
                "status INTEGER," +
                "focus INTEGER," +
                "zoom INTEGER);";
        database.execSQL(create);
        // add index
        String index = "create index if not exists personId on ptzfavorite(ptzId);";
        // The helper looks rows up by ptzId on every save and delete, so that column gets its own
        // index.
        database.execSQL(index);
    }

    public void dropTable() {
        String create = "DROP TABLE IF EXISTS ptzfavorite";
        database.execSQL(create);
    }

    /**
     * Only for tables that do not yet have focus and zoom. createTable already defines both, and
     * adding a column that exists makes the ALTER fail.
     */
    public void addFocusAndZoomColumns() {
        String sql = "ALTER TABLE ptzfavorite ADD focus INTEGER";
        database.execSQL(sql);
        sql = "ALTER TABLE ptzfavorite ADD zoom INTEGER";
        database.execSQL(sql);
    }

    @Override
    public Cursor query(String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {

        if (projection == null)
            projection = PROJECTION;

        return database.query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(ContentValues values) {
        // A copy of the values is passed to the database, and a null argument becomes an empty
        // value set instead of null.
        ContentValues value = values != null ? new ContentValues(values) : new ContentValues();
        final long result = database.insert(TABLE_NAME, null, value);
        // The database reports a failed insert as -1, so any non-positive id raises an exception
        // instead of returning a bad URI. For example, row id 7 becomes the ID_CONTENT_URI base
        // followed by 7.
        if (result <= 0) {
            throw new SQLException("Failed to insert row into server db");
        }
        return ContentUris.withAppendedId(ID_CONTENT_URI, result);
    }

    @Override
    public int update(ContentValues values, String selection, String[] selectionArgs) {
        return database.update(TABLE_NAME, values, selection, selectionArgs);
    }

    @Override
    public int delete(String selection, String[] selectionArgs) {
        return database.delete(TABLE_NAME, selection, selectionArgs);
    }
}
