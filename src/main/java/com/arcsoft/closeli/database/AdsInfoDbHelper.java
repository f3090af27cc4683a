/*
 * Static helpers that read and write the stored splash ad through a ContentResolver at
 * ADS_CONTENT_URI, keyed by the adsid column. When saveAd gets a new ad it clears the table before
 * inserting, so a new ad replaces all stored ones. queryFirst reads one row back into a
 * SplashAdInfo, pairing columns with setters the same way saveAd writes them. All methods are
 * synchronized on the class, so the nested calls from saveAd to exists and clearAll re-enter the
 * same lock.
 */
package com.arcsoft.closeli.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.arcsoft.privarex.splash.SplashAdInfo;

public class AdsInfoDbHelper {
    private static String TAG = "AdsInfoHelper";
    public synchronized static void saveAd(ContentResolver resolver, SplashAdInfo ad) {
        if (resolver == null)
            return;
        if(ad == null) {
            return;
        }

        // Both the update and exists match on adsid, e.g. ad id 42 gives the argument "42".
        final String CONDITION = String.format("%s=?", "adsid");
        String[] argv = new String[] { String.valueOf(ad.getId()) };

        ContentValues values = new ContentValues();

        values.put("name", ad.getName());
        values.put("skippable", ad.isSkippable());
        values.put("web_url", ad.getValue());
        values.put("logout_web_url", ad.getPutType());
        values.put("duration", ad.getDuration());
        values.put("start_time", ad.getStartTime());
        values.put("end_time", ad.getEndTime());
        values.put("img_url", ad.getImageUrl());
        values.put("img_path", ad.getLocalImagePath());

        // An existing ad is updated in place and its adsid is left untouched. A new ad first wipes
        // every row, then adsid is added to the values and the row is inserted.
        if(exists(resolver, "" + ad.getId())) {
            resolver.update(AdsInfoDao.ADS_CONTENT_URI, values, CONDITION, argv);
        } else {
            clearAll(resolver);
            values.put("adsid", ad.getId());
            resolver.insert(AdsInfoDao.ADS_CONTENT_URI, values);
        }
    }

    public synchronized static void updateImagePath(ContentResolver resolver, int id, String path) {
        if (resolver == null)
            return;
        // Id 0 is treated as no ad and ignored. The update runs only when a row with this adsid is
        // present, so a path for an unsaved ad is dropped.
        if(id == 0) {
            return;
        }

        final String CONDITION = String.format("%s=?", "adsid");
        String[] argv = new String[] { String.valueOf(id) };

        final ContentValues values = new ContentValues();
        values.put("img_path", path);
        if(exists(resolver, String.valueOf(id))) {
            resolver.update(AdsInfoDao.ADS_CONTENT_URI, values, CONDITION, argv);
        }
    }

    /**
     * Reads column 1 of each row, which is adsid under the default projection that queryByAdId
     * selects by passing null, and compares it ignoring case. The finally block closes the cursor
     * on both outcomes, and a null cursor counts as not found.
     */
    public synchronized static boolean exists(ContentResolver resolver, String adsId) {
        Cursor cur = queryByAdId(resolver, adsId);
        if (cur != null) {
            try {
                while (cur.moveToNext()) {
                    if (adsId.equalsIgnoreCase(cur.getString(1))) {
                        return true;
                    }
                }
            } finally {
                cur.close();
            }
        }
        return false;
    }

    public synchronized static Cursor queryByAdId(ContentResolver resolver, String adsId) {
        final String CONDITION = String.format("%s=?", "adsid");
        String[] argv = new String[] { adsId };

        Cursor cursor = resolver.query(AdsInfoDao.ADS_CONTENT_URI, null, CONDITION, argv, null);
        return cursor;
    }

    public synchronized static void clearAll(ContentResolver resolver) {
        resolver.delete(AdsInfoDao.ADS_CONTENT_URI, null, null);
    }

    public synchronized static SplashAdInfo queryFirst(ContentResolver resolver) {
        SplashAdInfo ad = null;
        // With no selection and no sort order, the first row the provider returns is used; an
        // empty table or a null cursor yields null.
        Cursor cursor = resolver.query(AdsInfoDao.ADS_CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            if(cursor.moveToFirst()) {
                try {
                    ad = new SplashAdInfo();
                    ad.setId(cursor.getInt(cursor.getColumnIndex("adsid")));
                    ad.setName(cursor.getString(cursor.getColumnIndex("name")));
                    ad.setSkippable(cursor.getInt(cursor.getColumnIndex("skippable")) > 0);
                    ad.setValue(cursor.getString(cursor.getColumnIndex("web_url")));
                    ad.setPutType(cursor.getString(cursor.getColumnIndex("logout_web_url")));
                    ad.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
                    ad.setStartTime(cursor.getLong(cursor.getColumnIndex("start_time")));
                    ad.setEndTime(cursor.getLong(cursor.getColumnIndex("end_time")));
                    ad.setImageUrl(cursor.getString(cursor.getColumnIndex("img_url")));
                    ad.setLocalImagePath(cursor.getString(cursor.getColumnIndex("img_path")));
                } catch (Exception e) {
                    // fields read before the failure are kept
                }
            }

            cursor.close();
        }

        return ad;
    }
}
