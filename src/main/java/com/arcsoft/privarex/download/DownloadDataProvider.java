/*
 * Backs download tasks with a single SQLite table behind a content provider, which DownloadManager
 * reads and deletes from. Every operation ignores the Uri path and works on that one table. The
 * caller's selection and arguments are passed straight to SQLite.
 */
package com.arcsoft.privarex.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Keeps one row per download task, so queued and finished downloads survive the service and the
 * process. Step and status are INTEGER columns, so string arguments compare as numbers.
 */
public class DownloadDataProvider extends ContentProvider {
    public static final String AUTHORITY = "tosee.tocoding.com.en.provider.download";
    /**
     * The only Uri clients use; insert builds row Uris from it by appending the new _id.
     */
    public static final Uri DOWNS_URI = Uri.parse("content://" + AUTHORITY + "/downs");

    private static final String TABLE = "downs";

    private DbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new DbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Projection, selection and sort order go to SQLite unchanged, with no grouping, so one
        // row comes back per stored task.
        return dbHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is declared for any Uri.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = dbHelper.getWritableDatabase().insert(TABLE, null, values);
        // SQLite returns -1 when the insert fails, which becomes a null Uri. Otherwise the new row
        // id is appended, so id 7 gives the downs Uri followed by /7.
        return id < 0 ? null : ContentUris.withAppendedId(DOWNS_URI, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return dbHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return dbHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            // Schema version 1; the table is created when the database file is first opened.
            super(context, "downloads.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // DownloadManager treats a row with d_step 9 and d_status 0 as a finished download and
            // reads its d_downurl and d_savepath.
            db.execSQL("CREATE TABLE " + TABLE + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + "d_token TEXT,"
                    + "d_type INTEGER,"
                    + "d_name TEXT,"
                    + "d_downurl TEXT,"
                    + "d_serverid TEXT,"
                    + "d_servername TEXT,"
                    + "d_savepath TEXT,"
                    + "d_step INTEGER,"
                    + "d_status INTEGER,"
                    + "d_totalsize INTEGER,"
                    + "d_donesize INTEGER,"
                    + "d_convertsize INTEGER,"
                    + "d_thumbpath TEXT,"
                    + "d_starttime INTEGER,"
                    + "d_donetime INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
