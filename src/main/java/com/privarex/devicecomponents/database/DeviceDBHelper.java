/*
 * Creates and migrates the SQLite database file that holds the single camera table served by
 * DeviceDBProvider. A fresh install gets the full version-5 schema from onCreate. An older file is
 * brought forward in onUpgrade by adding only the columns introduced after its version. The column
 * names must match CameraContract.cameraColumns, because the provider's default projection and the
 * cursor reads use them.
 */
package com.privarex.devicecomponents.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DeviceDBHelper extends SQLiteOpenHelper {
    private static final String DBName = "device.cb";

    /**
     * Raising this triggers onUpgrade, which only acts when the new version is exactly 5, so a
     * higher version needs its own branch there.
     */
    private static final int DBVersion = 5;

    /**
     * The names and order match CameraContract.cameraColumns. online is declared TEXT but receives
     * 1 or 0 from the helper methods.
     */
    private static final String createCameraTable = "CREATE TABLE "
            + "camera"
            + " (" + "_id"
            + " INTEGER PRIMARY KEY,"
            + "email" + " TEXT,"
            + "name" + " TEXT,"
            + "resourceid" + " TEXT,"
            + "deviceid" + " TEXT,"
            + "online" + " TEXT,"
            + "livepreviewurl" + " TEXT,"
            + "thumbnailurl" + " TEXT,"
            + "latestdvrcheckedtime" + " TEXT,"
            + "feature" + " INTEGER,"
            + "serviceid" + " INTEGER,"
            + "timezone" + " TEXT,"
            + "dvrdays" + " INTEGER,"
            + "dvrstatus" + " INTEGER,"
            + "dvrservicename" + " TEXT,"
            + "sortindex" + " INTEGER,"
            + "timestamp" + " TEXT," + "hdvideo" + " TEXT," + "storeId"
            + " INTEGER," + "storeName"
            + " TEXT," + "cityName" + " TEXT," + "provinceName"
            + " TEXT," + "followType"
            + " INTEGER," + "friendlyId"
            + " TEXT," + "provinceId"
            + " INTEGER," + "cityId" + " INTEGER," + "countryId"
            + " INTEGER,"
            + "companyId" + " INTEGER," + "sharestatus INTEGER,"
            + "shareid TEXT,"
            + "hemu_smb_store_token TEXT,"
            + "supportLiveCtrl INTEGER,"
            + "supportViewTimeline INTEGER,"
            + "parent_mac TEXT,"
            + "model TEXT,"
            + "device_tag TEXT,"
            + "sort_id TEXT,"
            + "g4_support INTEGER,"
            + "device_model_type TEXT,"
            + "device_model TEXT,"
            + "is_dirmant INTEGER,"
            + "device_type TEXT);";

    /**
     * Despite the name email_index, this indexes resourceid, the column that most update and
     * delete selections filter on. The guard keeps it from failing if the index already exists.
     */
    private static final String emailIndex = "create" + " index if not exists "
            + "email_index" + " on " + "camera" + "(" + "resourceid" + ");";

    public DeviceDBHelper(Context context) {
        super(context, DBName, null, DBVersion);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createCameraTable);
        // Runs only for a new file. Existing files go through onUpgrade instead.
        db.execSQL(emailIndex);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The nested checks go from the newest column to the oldest, so each old version gets only
        // what it lacks. From 3, the upgrade adds device_type, device_model_type, device_model and
        // is_dirmant. From 4, it adds only device_type. From 1, it adds all nine columns.
        if (5 == newVersion && newVersion > oldVersion) {
            String add_str = "camera";
            // ADD places the column at the end of the table, so an upgraded table's physical order
            // can differ from the CREATE order. Reads still line up because the provider names the
            // columns in its default projection.
            String upgrade_sql = String.format("ALTER TABLE %s ADD  %s TEXT;", add_str, "device_type");
            db.execSQL(upgrade_sql);
            if (oldVersion < 4) {
                upgrade_sql = String.format("ALTER TABLE %s ADD  %s TEXT;", add_str, "device_model_type");
                db.execSQL(upgrade_sql);
                upgrade_sql = String.format("ALTER TABLE %s ADD  %s TEXT;", add_str, "device_model");
                db.execSQL(upgrade_sql);

                upgrade_sql = String.format("ALTER TABLE %s ADD  %s INTEGER;", add_str, "is_dirmant");
                db.execSQL(upgrade_sql);

                if (oldVersion < 3) {
                    upgrade_sql = String.format("ALTER TABLE %s ADD  %s INTEGER;", add_str, "g4_support");
                    db.execSQL(upgrade_sql);

                    if (oldVersion < 2) {
                        upgrade_sql = String.format("ALTER TABLE %s ADD  %s TEXT;", add_str, "parent_mac");
                        db.execSQL(upgrade_sql);
                        upgrade_sql = String.format("ALTER TABLE %s ADD  %s TEXT;", add_str, "model");
                        db.execSQL(upgrade_sql);
                        upgrade_sql = String.format("ALTER TABLE %s ADD  %s TEXT;", add_str, "device_tag");
                        db.execSQL(upgrade_sql);
                        upgrade_sql = String.format("ALTER TABLE %s ADD  %s TEXT;", add_str, "sort_id");
                        db.execSQL(upgrade_sql);
                    }
                }
            }
        }
    }
}
