/*
 * Backs the media authority with an in-memory SQLite database that has one table per media kind,
 * and registers a receiver for file scan broadcasts. The receiver inserts rows through the content
 * resolver, so they reach this provider. install must run in each test, because each setup creates
 * a fresh provider with empty tables. table maps a URI to its table, and every CRUD method goes
 * through it. delete removes the files on disk before it removes the rows.
 */
package com.arcsoft.closeli;

import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

/**
 * The host's part of Android's media store, which Robolectric lacks: a provider on the "media"
 * authority keeping the rows of external videos, images and their thumbnails (tables named by
 * the URI, e.g. external/video/media is video_media), and the media scanner, which answers
 * ACTION_MEDIA_SCANNER_SCAN_FILE for an .mp4 by storing its path, size, time added and the
 * duration its moov/mvhd box gives, and for a .jpg by storing its path, size, time added and the
 * width and height its header gives; a file no longer there is not stored. Deleting rows deletes
 * their files, as the media store does.
 */
public class MediaStoreStandIn extends ContentProvider {

    /**
     * Created in onCreate and lives only as long as this provider instance.
     */
    private SQLiteDatabase db;

    /** Registers the provider and the scanner for the running test. */
    public static void install() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Only file: URIs match, so getData().getPath() is a local file path.
        scan.addDataScheme("file");
        RuntimeEnvironment.getApplication().registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                File file = new File(intent.getData().getPath());
                // A path that is gone, or that names a directory, stores nothing.
                if (!file.isFile()) {
                    return;
                }
                if (file.getName().endsWith(".jpg")) {
                    BitmapFactory.Options size = new BitmapFactory.Options();
                    // Reads only the header into outWidth and outHeight, without decoding any
                    // pixels.
                    size.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(file.getAbsolutePath(), size);
                    ContentValues row = new ContentValues();
                    row.put(MediaStore.Images.Media.DATA, file.getAbsolutePath());
                    row.put(MediaStore.Images.Media.DISPLAY_NAME, file.getName());
                    row.put(MediaStore.Images.Media.SIZE, file.length());
                    row.put(MediaStore.Images.Media.WIDTH, size.outWidth);
                    row.put(MediaStore.Images.Media.HEIGHT, size.outHeight);
                    // MediaStore dates are in seconds, hence the division of both times by 1000.
                    row.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                    row.put(MediaStore.Images.Media.DATE_MODIFIED, file.lastModified() / 1000);
                    context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
                }
                // After a .jpg row is stored this returns too, so only .mp4 files go on to get a
                // video row.
                if (!file.getName().endsWith(".mp4")) {
                    return;
                }
                ContentValues row = new ContentValues();
                row.put(MediaStore.Video.Media.DATA, file.getAbsolutePath());
                row.put(MediaStore.Video.Media.DISPLAY_NAME, file.getName());
                row.put(MediaStore.Video.Media.SIZE, file.length());
                row.put(MediaStore.Video.Media.DURATION, durationMs(file));
                row.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
                row.put(MediaStore.Video.Media.DATE_MODIFIED, file.lastModified() / 1000);
                context.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, row);
            }
        }, scan);
    }

    /** The duration a version 0 mvhd box gives, in ms; 0 without one. */
    private static long durationMs(File file) {
        try {
            ByteBuffer mp4 = ByteBuffer.wrap(Files.readAllBytes(file.toPath()));
            // The bound i + 24 keeps the duration field at i + 20 readable; the first "mvhd" in
            // the file wins.
            for (int i = 0; i + 24 <= mp4.limit(); i++) {
                if (mp4.get(i) == 'm' && mp4.get(i + 1) == 'v' && mp4.get(i + 2) == 'h' && mp4.get(i + 3) == 'd') {
                    // In a version 0 mvhd the timescale sits 16 bytes after the box type and the
                    // duration 20 bytes after it; ByteBuffer reads big-endian, as MP4 stores them,
                    // and the mask makes them unsigned.
                    long timescale = mp4.getInt(i + 16) & 0xffffffffL;
                    // Timescale 90000 with duration 450000 gives 450000 × 1000 / 90000 = 5000 ms;
                    // a timescale of 0 gives 0 rather than a division by zero.
                    return timescale == 0 ? 0 : (mp4.getInt(i + 20) & 0xffffffffL) * 1000 / timescale;
                }
            }
        } catch (Exception ignored) {
        }
        return 0;
    }

    private static String table(Uri uri) {
        // external/images/media gives images_media; only segments 1 and 2 are used, so anything
        // after them, such as a row id, does not narrow the rows. That leaves the selection to
        // decide which rows are affected.
        return uri.getPathSegments().get(1) + "_" + uri.getPathSegments().get(2);
    }

    @Override
    public boolean onCreate() {
        // A null path makes the database in-memory.
        db = SQLiteDatabase.create(null);
        // The column names match the MediaStore constants the scanner puts, so those inserts land
        // in real columns.
        String media = "(_id INTEGER PRIMARY KEY, _data TEXT, _display_name TEXT, _size INTEGER, duration INTEGER,"
                + " width INTEGER, height INTEGER, date_added INTEGER, date_modified INTEGER)";
        db.execSQL("CREATE TABLE video_media " + media);
        db.execSQL("CREATE TABLE images_media " + media);
        db.execSQL("CREATE TABLE video_thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, width INTEGER, height INTEGER, video_id INTEGER)");
        db.execSQL("CREATE TABLE images_thumbnails (_id INTEGER PRIMARY KEY, _data TEXT, width INTEGER, height INTEGER, image_id INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // db.insert returns the new row id, or -1 on failure, which is appended as it is.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(table(uri), null, values)));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Uses the same selection as the delete that follows, so exactly the files of the rows
        // being removed are deleted.
        try (Cursor rows = db.query(table(uri), new String[]{"_data"}, selection, selectionArgs, null, null, null)) {
            while (rows.moveToNext()) {
                new File(rows.getString(0)).delete();
            }
        }
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
