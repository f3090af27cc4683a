/*
 * A CacheDao implementation for cached access-point camera entries in an SQLCipher database, plus
 * fromCursor to turn a row into a CameraApDeviceItem. createTable builds the apcameracache table
 * with an index on mac. query, insert, update and delete pass their arguments straight to the
 * database with no locking of their own. ApCameraDbHelper converts its query results with
 * fromCursor.
 */
package com.arcsoft.closeli.database;

import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import com.arcsoft.privarex.database.db.CacheDao;
import com.arcsoft.closeli.dhmain2.devicelist.item.CameraApDeviceItem;

import net.sqlcipher.database.SQLiteDatabase;

public class ApCameraDao implements CacheDao {
    public final static Uri CONTENT_URI = Uri.parse("content://tosee.tocoding.com.en.provider.cache/apcameracaches");
    public final static Uri TABLE_URI = Uri.parse("apcameracaches");

    public final static Uri ID_URI = Uri.parse("content://tosee.tocoding.com.en.provider.cache/apcameracaches/id/");
    private static final String[] PROJECTION = new String[] { "_id", "mac", "ip", "port", "iv", "key", "name", "ssid", "feature", "hd", "rotate", "account", "pwd" };

    private final SQLiteDatabase db;
    public ApCameraDao(SQLiteDatabase db) {
        this.db = db;
    }


    /**
     * Columns are looked up by name, so any projection containing these nine columns works. The
     * integer port is turned into a string, e.g. 554 becomes "554", and feature, hd and rotate are
     * not read. A missing column gives index -1, the getter then throws, and queryAll catches that
     * per row.
     */
    public static CameraApDeviceItem fromCursor(Cursor cursor) {
        CameraApDeviceItem item = new CameraApDeviceItem();
        item.setWifiName(cursor.getString(cursor.getColumnIndex("ssid")));
        item.setSrcId(cursor.getString(cursor.getColumnIndex("mac")));
        item.setRelayServerHost(cursor.getString(cursor.getColumnIndex("ip")));
        item.setRelayServerPort(String.valueOf(cursor.getInt(cursor.getColumnIndex("port"))));
        item.setApIv2(cursor.getString(cursor.getColumnIndex("iv")));
        item.setApKey2(cursor.getString(cursor.getColumnIndex("key")));
        item.setName(cursor.getString(cursor.getColumnIndex("name")));

        item.setLedValue(cursor.getString(cursor.getColumnIndex("account")));
        item.setBatteryStatus(cursor.getString(cursor.getColumnIndex("pwd")));
        return item;
    }

    public void createTable() {
        db.execSQL("CREATE TABLE if not exists apcameracache (_id INTEGER PRIMARY KEY,mac TEXT,ip TEXT,port INTEGER,iv TEXT,key TEXT,name TEXT,ssid TEXT,feature TEXT,hd TEXT,rotate TEXT,account TEXT,pwd TEXT);");
        String sql = "create index if not exists apcamera_index on apcameracache(mac);";
        db.execSQL(sql);
    }

    public void dropTable() {
        db.execSQL("DROP TABLE IF EXISTS apcameracache");
    }


    @Override
    public Cursor query(String[] projection, String selection, String[] selectionArgs, String sortParams) {
        return db.query("apcameracache", projection == null ? PROJECTION : projection, selection, selectionArgs, null, null, sortParams);
    }

    @Override
    public Uri insert(ContentValues values) {
        // A null map becomes an empty one, and a non-null map is copied before the insert.
        final ContentValues v = (values != null) ? new ContentValues(values) : new ContentValues();

        long rowID = db.insert("apcameracache", null, v);
        // A non-positive row id from insert is reported as an SQLException; otherwise the new id
        // is appended to ID_URI.
        if (rowID > 0) {
            Uri uri = ContentUris.withAppendedId(ID_URI, rowID);
            return uri;
        }

        throw new SQLException("Failed to insert row into server db");
    }

    @Override
    public int update(ContentValues values, String selection, String[] selectionArgs) {
        return db.update("apcameracache", values, selection, selectionArgs);
    }

    @Override
    public int delete(String selection, String[] selectionArgs) {
        return db.delete("apcameracache", selection, selectionArgs);
    }
}
