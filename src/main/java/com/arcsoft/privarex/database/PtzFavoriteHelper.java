/*
 * Reads and writes ptzfavorite rows through a ContentResolver, converting between rows and
 * PropertyHolder objects. save copies holder fields into columns and then updates or inserts,
 * depending on what exists reports. exists gets its rows from queryByPtzId. queryBySrcId turns
 * each matching row back into a holder with fromCursor, which uses the same mapping in reverse. No
 * state is kept between calls.
 */
package com.arcsoft.privarex.database;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;

import com.arcsoft.privarex.Logger;
import com.arcsoft.closeli.data.PropertyHolder;

import java.util.ArrayList;

public class PtzFavoriteHelper {
    private static String TAG = "PtzFavoriteInfoHelper";

    public static void save(ContentResolver resolver, PropertyHolder holder) {
        if (resolver != null && holder != null) {
            // Rows are keyed by the holder's getName value, which is stored in ptzId. The same
            // value is the selection argument for the update branch.
            String where = String.format("%s=?", new Object[]{"ptzId"});
            String[] whereArgs = new String[]{String.valueOf(holder.getName())};
            ContentValues values = new ContentValues();
            // This mapping must mirror fromCursor: name from getPassword, tilt from getPort, pan
            // from getMode, srcId from getHost, status from getLevel, picUrl from getUrl,
            // createdtime from getKey, focus from getType, zoom from getCount.
            values.put("name", holder.getPassword());
            values.put("tilt", holder.getPort());
            values.put("pan", holder.getMode());
            values.put("srcId", holder.getHost());
            values.put("status", holder.getLevel());
            values.put("picUrl", holder.getUrl());
            values.put("createdtime", holder.getKey());
            values.put("focus", holder.getType());
            values.put("zoom", holder.getCount());

            // An existing row is updated in place and keeps its ptzId. Only a new row needs ptzId,
            // so it is added just before insert.
            if (exists(resolver, holder.getName())) {
                resolver.update(PtzFavoriteDao.CONTENT_URI, values, where, whereArgs);
            } else {
                values.put("ptzId", holder.getName());
                resolver.insert(PtzFavoriteDao.CONTENT_URI, values);
            }
        }
    }

    public static boolean exists(ContentResolver resolver, String ptzId) {
        Cursor cursor = queryByPtzId(resolver, ptzId);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // Column 1 is ptzId because queryByPtzId passes a null projection, which the
                    // dao replaces with its default column list.
                    String item = cursor.getString(1);
                    // The SQL already filtered on ptzId, so this is a confirming check. ptzId must
                    // be non-null here because it is dereferenced.
                    if (ptzId.equalsIgnoreCase(item)) {
                        return true;
                    }
                }
            } finally {
                // The finally block closes the cursor on the early true return as well.
                cursor.close();
            }
        }

        return false;
    }

    public static Cursor queryByPtzId(ContentResolver resolver, String ptzId) {
        String where = String.format("%s=?", new Object[]{"ptzId"});
        String[] whereArgs = new String[]{ptzId};
        return resolver.query(PtzFavoriteDao.CONTENT_URI, null,
                where, whereArgs, null);
    }

    public static void deleteByPtzId(ContentResolver resolver, String ptzId) {
        String where = String.format("%s=?", new Object[]{"ptzId"});
        String[] whereArgs = new String[]{ptzId};
        resolver.delete(PtzFavoriteDao.CONTENT_URI, where, whereArgs);
    }

    /**
     * Never returns null. With no matching rows or a null cursor, the list is empty. A row that
     * fails to convert is skipped after its stack trace is printed, so the list can be shorter
     * than the match count.
     */
    public static ArrayList<PropertyHolder> queryBySrcId(
            ContentResolver resolver, String srcId) {
        ArrayList<PropertyHolder> list = new ArrayList<PropertyHolder>();

        String where = String.format("%s=?", "srcId");
        String[] whereArgs = new String[]{srcId};
        Cursor cursor = resolver.query(PtzFavoriteDao.CONTENT_URI, null,
                where, whereArgs, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        list.add(fromCursor(cursor));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } while (cursor.moveToNext());
            }

            cursor.close();
        } else {
            Logger.info(TAG, String.format("Cursor is null: %1$s, %2$s, %3$s",
                    PtzFavoriteDao.CONTENT_URI, where, srcId));
        }

        return list;
    }

    /**
     * Columns are found by name, not position, so any projection containing all ten named columns
     * works. A missing column makes getColumnIndex return -1, the read then fails, and
     * queryBySrcId catches that. A null cursor gives null.
     */
    public static PropertyHolder fromCursor(Cursor cursor) {
        if (cursor != null) {
            PropertyHolder holder = new PropertyHolder();
            holder.setName(cursor.getString(cursor.getColumnIndex("ptzId")));
            holder.setHost(cursor.getString(cursor.getColumnIndex("srcId")));
            holder.setPassword(cursor.getString(cursor.getColumnIndex("name")));
            holder.setUrl(cursor.getString(cursor.getColumnIndex("picUrl")));
            holder.setKey(cursor.getString(cursor.getColumnIndex("createdtime")));
            holder.setPort(cursor.getInt(cursor.getColumnIndex("tilt")));
            holder.setMode(cursor.getInt(cursor.getColumnIndex("pan")));
            holder.setLevel(cursor.getInt(cursor.getColumnIndex("status")));
            holder.setType(cursor.getInt(cursor.getColumnIndex("focus")));
            holder.setCount(cursor.getInt(cursor.getColumnIndex("zoom")));

            return holder;
        }

        return null;
    }
}
