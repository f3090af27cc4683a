/*
 * Loads locally stored videos and snapshot images from the MediaStore and turns them into
 * day-grouped album items for the listener. load stores the context, path and listener and starts
 * a LocalAlbumLoadTask. The task either reloads all media through queryAllMedia or looks up one
 * video by path through queryVideo. Either way, buildItems then sorts and groups the kept media
 * and refills the local map of AlbumCache. localMedia persists between loads, so a single-path
 * load extends the last full result instead of replacing it.
 */
package com.arcsoft.privarex.cloudalbum;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.arcsoft.privarex.AppLog;
import com.arcsoft.privarex.StoragePaths;
import com.arcsoft.privarex.cloudalbum.model.CloudClipInfo;
import com.arcsoft.privarex.data.LocalMediaInfo;
import com.privarex.task.BackgroundTask;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class LocalAlbumLoader {

    /**
     * Set by load and copied by each task when it is created.
     */
    private CloudAlbumLoader.AlbumLoadListener listener;
    private String searchPath;
    private Context context;


    /**
     * dateFormat gives the day key used for grouping; durationFormat renders a duration in
     * milliseconds as minutes and seconds.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd");
    SimpleDateFormat durationFormat = new SimpleDateFormat("mm:ss");
    {
        // UTC keeps a duration from being shifted by the local offset, so 75000 ms gives 01:15.
        // Hours are not shown, so 3700000 ms gives 01:40.
        durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }
    /**
     * Null until the first full load; each full load replaces it, and single-path loads add to it.
     */
    private List<LocalMediaInfo> localMedia;
    /**
     * Columns read from the video thumbnail table by readVideoInfo.
     */
    String[] thumbnailColumns = {
            MediaStore.Video.Thumbnails.DATA,
            MediaStore.Video.Thumbnails.WIDTH,
            MediaStore.Video.Thumbnails.HEIGHT,
            MediaStore.Video.Thumbnails.VIDEO_ID
    };
    /**
     * Counts queryVideo retries for the current single-path load; it is reset to 0 before each
     * one.
     */
    private int retryCount;

    /**
     * Each call starts a new task. The task copies the path and listener when it is constructed
     * here, before execute.
     */
    public void load(Context context, String search_path, CloudAlbumLoader.AlbumLoadListener listener) {
        this.listener = listener;
        this.searchPath = search_path;
        this.context = context;

        new LocalAlbumLoadTask().execute();
    }

    class LocalAlbumLoadTask extends BackgroundTask<Void, Void, List<CloudClipInfo>> {
        // Each load keeps the path and listener it was started with, as a later load sets new ones.
        private final String searchPath = LocalAlbumLoader.this.searchPath;
        private final CloudAlbumLoader.AlbumLoadListener listener = LocalAlbumLoader.this.listener;

        @Override
        protected List<CloudClipInfo> doInBackground(Void... params) {
            // An empty path reloads everything, as does a path before anything was loaded. A given
            // path looks up that one video and appends it to the media already loaded. Loads run
            // one at a time, as they share the media list and the cache.
            synchronized (LocalAlbumLoader.this) {
                if (TextUtils.isEmpty(searchPath) || localMedia == null) {
                    if (localMedia != null) {
                        localMedia.clear();
                    }
                    localMedia = queryAllMedia();
                } else {
                    // Resetting here gives each path the full set of retries.
                    retryCount = 0;
                    queryVideo(searchPath);
                }
                // Both branches build from the whole kept list, so the listener always receives
                // every local item, not only the newly found video.
                return buildItems(localMedia);
            }
        }

        @Override
        protected void onPostExecute(List<CloudClipInfo> list) {
            // Reports to the listener captured when this task was created.
            super.onPostExecute(list);
            if (listener != null) {
                listener.onAlbumLoaded(list);
            }
        }
    }

    /**
     * Sorts the given list in place by dateTaken, newest first; for localMedia this reorders the
     * kept list itself. It then clears the local map and adds every item to the cache under its
     * day key. A header LocalMediaInfo (cloudFlag true, empty path, cloudKey of the day) goes into
     * the returned list before each new day, but never into the cache.
     */
    public List<CloudClipInfo> buildItems(List<LocalMediaInfo> data_list) {
        Collections.sort(data_list, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                LocalMediaInfo info = (LocalMediaInfo) o1;
                LocalMediaInfo another = (LocalMediaInfo) o2;
                if (info.dateTaken > another.dateTaken) {
                    return -1;
                } else if (info.dateTaken < another.dateTaken) {
                    return 1;
                }
                return 0;
            }
        });

        AlbumCache.getInstance().clearLocalItems();

        List<CloudClipInfo> localItems = new ArrayList<>();
        int size = data_list.size();
        for (int i = 0; i < size; i++) {
            LocalMediaInfo groupInfo = data_list.get(i);
            String owner_id = groupInfo.cloudKey;
            String lastOwnerId = null;
            if (i > 0) {
                lastOwnerId = data_list.get(i - 1).cloudKey;
            }
            // Items from days X, Y, Y give [header X, x1, header Y, y1, y2].
            if (i == 0 || !owner_id.equals(lastOwnerId)) {
                LocalMediaInfo group_item = new LocalMediaInfo();
                group_item.cloudFlag = true;
                group_item.cloudKey = owner_id;
                group_item.path = "";
                localItems.add(group_item);
            }

            localItems.add(groupInfo);
            AlbumCache.getInstance().addLocalItem(owner_id, groupInfo);
        }
        return localItems;
    }

    /**
     * Reads the first video row whose data path equals search_path exactly. If nothing usable is
     * found (no row, or a row readVideoInfo rejects), it sleeps 500 ms and calls itself again. It
     * gives up once a failed attempt finds retryCount above 5: that is seven attempts and six
     * sleeps, about 3 s. A null cursor returns at once, with no retry.
     */
    public void queryVideo(String search_path) {
        String[] VIDEO_CURSOR_COLS = new String[]
                {
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DATE_ADDED,
                        MediaStore.Video.Media.SIZE
                };
        Cursor cursorVideo = context.getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        VIDEO_CURSOR_COLS,
                        MediaStore.Audio.Media.DATA + " = ?",
                        new String[]{search_path}, MediaStore.Audio.Media.DATE_MODIFIED + " desc");


        AppLog.info("localFrag", "cursor>>>>" + cursorVideo);
        if (cursorVideo == null) {
            return;
        }
        boolean first = cursorVideo.moveToFirst();
        LocalMediaInfo conference = null;
        if (first) {
            conference = readVideoInfo(cursorVideo);
        }

        AppLog.info("localFrag", "info>>>>" + conference + "," + cursorVideo.moveToFirst());
        // The cursor is closed before any retry, so each recursive attempt holds only its own
        // cursor.
        cursorVideo.close();


        if (conference != null) {
            if (localMedia == null) {
                localMedia = new ArrayList<>();
            }
            // A video the full load already listed is replaced, not listed twice.
            localMedia.remove(conference);
            // The video is appended at the end; buildItems sorts the list afterwards.
            localMedia.add(conference);
        } else {
            if (retryCount > 5) {
                return;
            }
            try {
                // This sleep blocks inside doInBackground while the loader's lock is held, so
                // another load waits for the retries to finish.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            retryCount++;
            queryVideo(search_path);
        }
    }

    /**
     * Reads the video at the cursor's current row, or returns null when the row is unusable.
     * getThumbnail makes MediaStore create the micro thumbnail if needed; its bitmap is not kept,
     * and the thumbnail row is then queried by video id.
     */
    private LocalMediaInfo readVideoInfo(Cursor cursorVideo) {
        LocalMediaInfo conference = new LocalMediaInfo();
        int videoId = cursorVideo.getInt(cursorVideo.getColumnIndex(MediaStore.Video.Media._ID));

        MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), videoId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
        Cursor cursorImage = context.getContentResolver()
                .query(MediaStore.Video.Thumbnails.EXTERNAL_CONTENT_URI,
                        thumbnailColumns, MediaStore.Video.Thumbnails.VIDEO_ID + "=" + videoId, null, null);

        long size = cursorVideo.getLong(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
        int dura = cursorVideo.getInt(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

        // No thumbnail cursor, a zero size or a zero duration gives null, and callers skip that
        // row. A cursor with no rows still passes, leaving title, width and height unset.
        if (null == cursorImage || 0 == size || dura == 0) {
            if (cursorImage != null) {
                cursorImage.close();
            }
            return null;
        }

        if (cursorImage.moveToFirst()) {
            // title holds the thumbnail file path; width and height come from the thumbnail row.
            conference.title = (cursorImage.getString(cursorImage.getColumnIndex(MediaStore.Video.Thumbnails.DATA)));
            conference.width = (cursorImage.getInt(cursorImage.getColumnIndex(MediaStore.Video.Thumbnails.WIDTH)));
            conference.height = (cursorImage.getInt(cursorImage.getColumnIndex(MediaStore.Video.Thumbnails.HEIGHT)));
        }
        cursorImage.close();

        conference.path = (cursorVideo.getString(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
        conference.durationMs = (dura);
        conference.dateTaken = (cursorVideo.getLong(cursorVideo.getColumnIndexOrThrow(MediaStore.Video.Media.DATE_ADDED)));
        // DATE_ADDED is in seconds, hence the multiply by 1000 before the day key is formatted.
        conference.cloudKey = (dateFormat.format(new Date(conference.dateTaken * 1000)));
        // thumbnailUrl holds the mm:ss duration text.
        conference.thumbnailUrl = (durationFormat.format(new Date(conference.durationMs)));
        return conference;
    }

    /**
     * Collects videos whose path starts with the download directory or with the app's video
     * directory under external storage. It then collects images whose path contains the snapshot
     * path. Each query is ordered newest-modified first, but videos and images are simply
     * concatenated until buildItems sorts them. A null video cursor returns an empty list without
     * querying images.
     */
    public List<LocalMediaInfo> queryAllMedia() {
        List<LocalMediaInfo> media = new ArrayList<>();
        String[] VIDEO_CURSOR_COLS = new String[]
                {
                        MediaStore.Video.Media._ID,
                        MediaStore.Video.Media.DATA,
                        MediaStore.Video.Media.DURATION,
                        MediaStore.Video.Media.DISPLAY_NAME,
                        MediaStore.Video.Media.DATE_ADDED,
                        MediaStore.Video.Media.SIZE
                };

        String download_path = StoragePaths.getDownloadDir();
        String external_storage = Environment.getExternalStorageDirectory().getAbsolutePath() + StoragePaths.getVideoPath(context);

        Cursor cursorVideo = context.getContentResolver()
                .query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                        VIDEO_CURSOR_COLS,
                        MediaStore.Video.Media.DATA + " like ? or " + MediaStore.Video.Media.DATA + " like ? ",
                        new String[]{download_path + "%", external_storage + "%"},
                        MediaStore.Video.Media.DATE_MODIFIED + " desc");

        if (null == cursorVideo) {
            return media;
        }

        if (cursorVideo.moveToFirst()) {
            // The do-while runs only after moveToFirst succeeds, so an empty cursor adds nothing.
            do {
                LocalMediaInfo conference = readVideoInfo(cursorVideo);
                if (conference != null) {
                    media.add(conference);
                }
            } while (cursorVideo.moveToNext());
        }
        cursorVideo.close();
        String[] IMAGE_CURSOR_COLS = new String[]
                {
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.SIZE,
                        MediaStore.Images.Media.WIDTH,
                        MediaStore.Images.Media.HEIGHT,
                        MediaStore.Images.Media.DATE_ADDED
                };

        // The leading % here and the trailing % below make the pattern match any path that
        // contains the snapshot path.
        String snapshot_path = "%" + StoragePaths.getSnapshotPath(context);
        Cursor cursorImage = context.getContentResolver()
                .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        IMAGE_CURSOR_COLS, MediaStore.Images.Media.DATA + " like ?",
                        new String[]{snapshot_path + "%"},
                        MediaStore.Images.Media.DATE_MODIFIED + " desc");
        if (cursorImage != null) {

            String[] THUMBNAIL_IMAGE_CURSOR_COLS = new String[]
                    {
                            MediaStore.Images.Thumbnails.DATA,
                            MediaStore.Images.Thumbnails._ID
                    };
            // moveToNext starts from before the first row, so this loop also visits every row.
            while (cursorImage.moveToNext()) {
                long size = cursorImage.getLong(cursorImage.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE));
                // Zero-size images are skipped; images have no duration check.
                if (0 == size) {
                    continue;
                }
                LocalMediaInfo conference = new LocalMediaInfo();
                int id = cursorImage.getInt(cursorImage.getColumnIndex(MediaStore.Images.Media._ID));
                Cursor cursorThumb = context.getContentResolver()
                        .query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                                THUMBNAIL_IMAGE_CURSOR_COLS,
                                MediaStore.Images.Thumbnails.IMAGE_ID + "=" + id,
                                null, null);

                if (cursorThumb != null && cursorThumb.moveToFirst()) {
                    conference.title = (cursorThumb.getString(cursorThumb.getColumnIndex(MediaStore.Images.Thumbnails.DATA)));
                }
                if (cursorThumb != null) {
                    cursorThumb.close();
                }

                conference.path = (cursorImage.getString(cursorImage.getColumnIndex(MediaStore.Images.Media.DATA)));
                // Without a thumbnail row, the image's own path is used as title.
                if (TextUtils.isEmpty(conference.title)) {
                    conference.title = conference.path;
                }
                conference.dateTaken = (cursorImage.getLong(cursorImage.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_ADDED)));
                // Images use the same day key as videos, so videos and images from one day share a
                // header.
                conference.cloudKey = (dateFormat.format(new Date(conference.dateTaken * 1000)));
                conference.width = cursorImage.getInt(cursorImage.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH));
                conference.height = cursorImage.getInt(cursorImage.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT));
                media.add(conference);
            }
            cursorImage.close();
        }
        return media;
    }

}
