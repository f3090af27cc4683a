/*
 * Maps a provider URI to a new DAO for the table it names, built on the helper's writable
 * database.
 */
package com.arcsoft.privarex.database.db;

import android.content.UriMatcher;
import android.net.Uri;

import com.arcsoft.closeli.database.AdsInfoDao;
import com.arcsoft.closeli.database.ApCameraDao;
import com.arcsoft.privarex.database.PtzFavoriteDao;

import net.sqlcipher.database.SQLiteDatabase;

public class DaoRouter {
    /**
     * Filled once in the static block with three table paths under the provider's authority. A URI
     * with anything after the table path, such as an appended row id, gives NO_MATCH.
     */
    private final static UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    private static final int PTZFAVORITE_CODE = 1;
    private static final int APCAMERA_CODE = 2;
    private static final int ADSINFO_CODE = 3;

    static {
        MATCHER.addURI("tosee.tocoding.com.en.provider.cache", PtzFavoriteDao.TABLE_PATH.toString(), PTZFAVORITE_CODE);
        MATCHER.addURI("tosee.tocoding.com.en.provider.cache", ApCameraDao.TABLE_URI.toString(), APCAMERA_CODE);
        MATCHER.addURI("tosee.tocoding.com.en.provider.cache", AdsInfoDao.ADS_PATH_URI.toString(), ADSINFO_CODE);
    }

    /**
     * Returns null for an unmatched URI, which the provider turns into IllegalArgumentException.
     * Queries also get the writable database. A new DAO is built on every call.
     */
    public CacheDao resolve(CacheDatabaseHelper helper, Uri uri) {
        int code = MATCHER.match(uri);
        switch (code) {
            case PTZFAVORITE_CODE:{
                final SQLiteDatabase db = helper.getWritableDb();
                return new PtzFavoriteDao(db);
            }
            case APCAMERA_CODE:{
                final SQLiteDatabase db = helper.getWritableDb();
                return new ApCameraDao(db);
            }
            case ADSINFO_CODE:{
                final SQLiteDatabase db = helper.getWritableDb();
                return new AdsInfoDao(db);
            }
            default:
                break;
        }

        return null;
    }
}
