/*
 * The contract each table DAO meets, so the provider can forward a call to whichever table a URI
 * resolves to without knowing that table.
 */
package com.arcsoft.privarex.database.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

public interface CacheDao {
    Cursor query(String[] projection, String selection, String[] selectionArgs, String sortOrder);

    Uri insert(ContentValues values);

    int update(ContentValues values, String selection, String[] selectionArgs);

    int delete(String selection, String[] selectionArgs);
}
