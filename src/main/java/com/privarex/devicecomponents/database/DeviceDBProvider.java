/*
 * A content provider that serves the camera table from DeviceDBHelper's database. query, insert,
 * update and delete ignore the uri argument and always target "camera". Each method synchronizes
 * on the provider and uses the one writable database opened in onCreate. Batches run inside a
 * single SQLite transaction, so the inserts, updates and deletes of a sync commit together or not
 * at all.
 */
package com.privarex.devicecomponents.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;

public class DeviceDBProvider extends ContentProvider {
    private SQLiteOpenHelper dbHelper;

    private SQLiteDatabase database;

    @Override
    public synchronized boolean onCreate() {
        dbHelper = new DeviceDBHelper(getContext());
        // Opening the database here runs DeviceDBHelper's onCreate or onUpgrade when needed,
        // before any other method can use database.
        database = dbHelper.getWritableDatabase();
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        return database.query(
                "camera",
                projection != null ? projection : CameraContract.cameraColumns,
                selection,
                selectionArgs,
                null,
                null,
                sortOrder);
    }

    @Override
    public synchronized String getType(Uri uri) {
        // Returns null for every uri.
        return null;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        long rowid = database.insert("camera", null, values);
        // SQLiteDatabase.insert returns -1 on failure, and the caller then gets null instead of a
        // row URI.
        if (rowid > 0) {
            return ContentUris.withAppendedId(CameraContract.cameraIdUri, rowid);
        } else {
            return null;
        }
    }

    @Override
    public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
        return database.delete("camera", selection, selectionArgs);
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection,
            String[] selectionArgs) {
        return database.update("camera", values, selection, selectionArgs);
    }

    @Override
    public synchronized ContentProviderResult[] applyBatch(
            ArrayList<ContentProviderOperation> operations)
            throws OperationApplicationException {
        return applyBatchInTransaction(operations);
    }

    public synchronized ContentProviderResult[] applyBatchInTransaction(
            ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        ContentProviderResult[] result;
        database.beginTransaction();
        try {
            // The base applyBatch applies each operation through this provider's insert, update
            // and delete on the same thread, which already holds the monitor. If one throws,
            // setTransactionSuccessful is skipped and endTransaction rolls back everything.
            result = super.applyBatch(operations);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
        return result;
    }
}
