/*
 * Opens the encrypted cache database through SQLCipher. The constructor passes the name with
 * getNamePrefix's result appended and a hook that sets cipher parameters after the key is applied.
 * It then chooses the password, loads SQLCipher's native libraries and opens the database for
 * writing, so an open failure surfaces from the constructor. onCreate and onUpgrade do nothing, so
 * no table is created here.
 */
package com.arcsoft.closeli.database;

import android.content.Context;
import android.os.Build;

import com.arcsoft.privarex.AppConfig;

import net.sqlcipher.database.SQLiteDatabase;
import net.sqlcipher.database.SQLiteDatabaseHook;
import net.sqlcipher.database.SQLiteOpenHelper;

public class CacheOpenHelper extends SQLiteOpenHelper {
    private static int cachedVersion = -1;

    // used as the database encryption password
    private String dbSuffix = "";

    private void applySuffix(Context context) {
        int currentVersion = Build.VERSION.SDK_INT;
        // Above API 15 the password is set; on 15 and below dbSuffix keeps its initial value.
        if(currentVersion > 15) {
            dbSuffix = "DB_PASSWORD_PLACEHOLDER";
        }

    }

    private static String getNamePrefixFor(Context context) {
        return getNamePrefix();
    }

    private static String getNamePrefix() {
        if (AppConfig.usePrefixedDbName)
            return "pp_";
        else
            return "";
    }

    public CacheOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name + getNamePrefixFor(context), factory, version,
                new SQLiteDatabaseHook() {
            @Override
            public void preKey(SQLiteDatabase database) {

            }

            // postKey runs after the key is set. These page size, iteration and HMAC settings must
            // match the ones the file was created with, or the same password will not open it.
            @Override
            public void postKey(SQLiteDatabase database) {
                database.execSQL("PRAGMA cipher_page_size = 1024");
                database.execSQL("PRAGMA kdf_iter = 64000");
                database.execSQL("PRAGMA cipher_hmac_algorithm = HMAC_SHA1");
                database.execSQL("PRAGMA cipher_kdf_algorithm = PBKDF2_HMAC_SHA1");
            }
        });
        // The password must be chosen and the native libraries loaded before getWritableDb opens
        // the file.
        applySuffix(context);
        SQLiteDatabase.loadLibs(context);
        getWritableDb();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public SQLiteDatabase getReadableDb() {
        return super.getReadableDatabase(dbSuffix);
    }

    public SQLiteDatabase getWritableDb() {
        return super.getWritableDatabase(dbSuffix);
    }
}
