/*
 * Static ContentResolver helpers for cached access-point cameras, keyed by the mac column, which
 * holds the item's source id. saveDevice upserts a whole item, and updateName and updatePassword
 * change one column each. queryAll loads every row through ApCameraDao.fromCursor, while exists,
 * queryByMac and deleteByMac each work on a single mac.
 */
package com.arcsoft.closeli.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.arcsoft.privarex.Logger;
import com.arcsoft.closeli.dhmain2.devicelist.item.CameraApDeviceItem;

import java.util.ArrayList;

public class ApCameraDbHelper {
    private static String TAG = "CameraAPCacheDbHelper";
    public static void saveDevice(ContentResolver resolver, CameraApDeviceItem item) {
        if (resolver == null)
            return;
        if(item == null) {
            return;
        }

        final String CONDITION = String.format("%s=?", "mac");
        // String.valueOf turns a null source id into the text "null" for the update condition.
        String[] argv = new String[] { String.valueOf(item.getSrcId()) };

        ContentValues values = new ContentValues();
        values.put("ip", item.getRelayServerHost());
        // The port string is parsed here, so a non-numeric or null port throws
        // NumberFormatException and nothing is saved; "8080" is stored as 8080 and read back by
        // fromCursor as "8080".
        values.put("port", Integer.valueOf(item.getRelayServerPort()));
        values.put("iv", item.getApIv2());
        values.put("key", item.getApKey2());
        values.put("name", item.getName());
        values.put("ssid", item.getWifiName());
        values.put("account", item.getLedValue());
        values.put("pwd", item.getBatteryStatus());

        // mac goes into the values only on insert, since an update already selects the row by it.
        if(exists(resolver, item.getSrcId())) {
            resolver.update(ApCameraDao.CONTENT_URI, values, CONDITION, argv);
        } else {
            values.put("mac", item.getSrcId());
            resolver.insert(ApCameraDao.CONTENT_URI, values);
        }
    }

    public static void updateName(ContentResolver resolver, String mac, String name) {
        if (resolver == null)
            return;
        // An empty mac or name returns without touching the database. No existence check follows,
        // so an unknown mac updates zero rows.
        if(TextUtils.isEmpty(mac) || TextUtils.isEmpty(name)) {
            return;
        }

        final String CONDITION = String.format("%s=?", "mac");
        String[] argv = new String[] { mac };

        ContentValues values = new ContentValues();
        values.put("name", name);

        resolver.update(ApCameraDao.CONTENT_URI, values, CONDITION, argv);
    }

    public static void updatePassword(ContentResolver resolver, String mac, String pwd) {
        if (resolver == null)
            return;
        // The same guard as updateName, applied to the password column.
        if(TextUtils.isEmpty(mac) || TextUtils.isEmpty(pwd)) {
            return;
        }

        final String CONDITION = String.format("%s=?", "mac");
        String[] argv = new String[] { mac };

        ContentValues values = new ContentValues();
        values.put("pwd", pwd);

        resolver.update(ApCameraDao.CONTENT_URI, values, CONDITION, argv);
    }

    public static ArrayList<CameraApDeviceItem> queryAll(ContentResolver resolver) {
        ArrayList<CameraApDeviceItem> list = new ArrayList<>();
        Cursor cursor = resolver.query(ApCameraDao.CONTENT_URI, null, null, null, null);
        if (cursor != null) {
            // Rows that fail in fromCursor are logged and skipped, so the list can be shorter than
            // the row count; a null cursor is logged and yields an empty list.
            if (cursor.moveToFirst()) {
                do {
                    try {
                        CameraApDeviceItem info = ApCameraDao.fromCursor(cursor);
                        list.add(info);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.info(TAG, String.format("queryAPInfos error=[%s]", e.getMessage()));
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

        } else {
            Logger.info(TAG,
                    String.format("Cursor is null: %1$s, %2$s, %3$s", ApCameraDao.CONTENT_URI, "", ""));
        }
        Logger.info(TAG, String.format("queryAPInfos size=[%s]", list.size()));

        return list;
    }

    public static boolean exists(ContentResolver resolver, String mac) {
        Cursor cur = queryByMac(resolver, mac);
        if (cur != null) {
            try {
                // Each returned row's mac is compared again ignoring case; the first match returns
                // true, and the finally block closes the cursor either way.
                while (cur.moveToNext()) {
                    String value = cur.getString(cur.getColumnIndex("mac"));
                    if (mac.equalsIgnoreCase(value)) {
                        return true;
                    }
                }
            } finally {
                cur.close();
            }
        }
        return false;
    }

    public static Cursor queryByMac(ContentResolver resolver, String mac) {
        final String CONDITION = String.format("%s=?", "mac");
        String[] argv = new String[] { mac };

        Cursor cursor = resolver.query(ApCameraDao.CONTENT_URI, null, CONDITION, argv, null);
        return cursor;
    }

    public static int deleteByMac(ContentResolver resolver, String mac) {
        final String CONDITION = String.format("%s=?", "mac");
        String[] argv = new String[] { mac };

        // Returns the number of rows removed, 0 when no row has this mac.
        int res = resolver.delete(ApCameraDao.CONTENT_URI, CONDITION, argv);
        return res;
    }

}
