/*
 * Opens the cache database file and maintains its schema. onCreate builds the three tables, and
 * onUpgrade changes them according to the target version.
 */
package com.arcsoft.privarex.database.db;

import android.content.Context;

import com.arcsoft.privarex.Logger;
import com.arcsoft.closeli.database.AdsInfoDao;
import com.arcsoft.closeli.database.ApCameraDao;
import com.arcsoft.closeli.database.CacheOpenHelper;
import com.arcsoft.privarex.database.PtzFavoriteDao;

import net.sqlcipher.database.SQLiteDatabase;

public class CacheDatabaseHelper extends CacheOpenHelper {
    public CacheDatabaseHelper(final Context context) {
        super(context, getNamePrefix(), null, getDatabaseVersion());
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        new PtzFavoriteDao(db).createTable();
        new ApCameraDao(db).createTable();
        new AdsInfoDao(db).createTable();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.info("ManagerXDBHelper", String.format("onUpgrade, old=[%s], new=[%s]", oldVersion, newVersion));

        // The branch is chosen by newVersion, not oldVersion. For 33, the version this helper
        // declares, ptzfavorite gains focus and zoom and the other two tables are created.
        if (newVersion == 33){
            new PtzFavoriteDao(db).addFocusAndZoomColumns();
            new ApCameraDao(db).createTable();
            new AdsInfoDao(db).createTable();
        } else if (newVersion == 30){
            new ApCameraDao(db).dropTable();
            new ApCameraDao(db).createTable();
        } else {
            // Any other target version drops all three tables first, so onCreate's CREATE TABLE
            // statements start from an empty schema. All cached rows are lost.
            new PtzFavoriteDao(db).dropTable();
            new ApCameraDao(db).dropTable();
            new AdsInfoDao(db).dropTable();

            onCreate(db);
        }
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        super.onOpen(db);
    }

    private static String getNamePrefix() {
        return "camera.db";
    }

    /**
     * onUpgrade's first branch tests for this same value, 33.
     */
    private static int getDatabaseVersion() {
        return 33;
    }
}
