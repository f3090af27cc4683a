/*
 * A CacheDao implementation over the adsinfo table in an SQLCipher database, with content URIs for
 * resolver access. createTable builds the table and an index on adsid. query, insert, update and
 * delete pass straight to the database while holding one per-instance lock, so calls on the same
 * instance never overlap.
 */
package com.arcsoft.closeli.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.arcsoft.privarex.database.db.CacheDao;

import net.sqlcipher.database.SQLiteDatabase;

public class AdsInfoDao implements CacheDao {

    public final static Uri ADS_CONTENT_URI = Uri.parse("content://tosee.tocoding.com.en.provider.cache/adsinfo");
    public final static Uri ADS_PATH_URI = Uri.parse("adsinfo");
    public final static Uri ADS_ID_URI = Uri.parse("content://tosee.tocoding.com.en.provider.cache/adsinfo/id/");

    /**
     * Used as the column list whenever query gets a null projection; index 1 is adsid, which
     * AdsInfoDbHelper.exists reads by position.
     */
    private static final String[] PROJECTION = new String[] { "_id", "adsid", "name", "skippable", "web_url",
            "logout_web_url", "duration", "start_time", "end_time", "img_url", "img_path"};

    private final Object lock = new Object();

    private final SQLiteDatabase db;

    public AdsInfoDao(SQLiteDatabase db) {
        this.db = db;
    }

    public void createTable() {
        // The if not exists clauses let this run on every start without failing when the table or
        // index is already there.
        db.execSQL("CREATE TABLE if not exists adsinfo (_id INTEGER PRIMARY KEY,adsid INTEGER,name TEXT,skippable INTEGER,web_url TEXT,logout_web_url TEXT,duration INTEGER,start_time LONG,end_time LONG,img_url TEXT,img_path TEXT);");
        String sql = "create index if not exists personId on adsinfo(adsid);";
        db.execSQL(sql);
    }

    public void dropTable() {
        db.execSQL("DROP TABLE IF EXISTS adsinfo");
    }


    @Override
    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortParams) {
        synchronized (lock) {
            return db.query("adsinfo", projection == null ? PROJECTION : projection, selection, selectionArgs, null, null, sortParams);
        }
    }

    @Override
    public Uri insert(ContentValues values) {
        synchronized (lock) {
            // A null map is replaced by an empty one, and a non-null map is copied before the
            // insert.
            final ContentValues v = (values != null) ? new ContentValues(values) : new ContentValues();

            long rowID = db.insert("adsinfo", null, v);
            // insert returns -1 on failure, so any non-positive id is raised as an SQLException;
            // on success the row id is appended to ADS_ID_URI.
            if (rowID > 0) {
                Uri uri = ContentUris.withAppendedId(ADS_ID_URI, rowID);
                return uri;
            }

            throw new SQLException("Failed to insert row into server db");
        }

    }

    @Override
    public int update(ContentValues values, String selection, String[] selectionArgs) {
        synchronized (lock) {
            return db.update("adsinfo", values, selection, selectionArgs);
        }
    }

    @Override
    public int delete(String selection, String[] selectionArgs) {
        synchronized (lock) {
            return db.delete("adsinfo", selection, selectionArgs);
        }
    }
}
