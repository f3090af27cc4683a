/*
 * Keeps decoded thumbnails in one process-wide LruCache sized in kilobytes, and falls back to the
 * disk cache file for a key on a miss. getBitmap decodes that file, stores it through putBitmap
 * and returns whatever the cache then holds.
 */
package com.arcsoft.privarex.thumbnail;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.common.BitmapDecoder;
import com.v2.clsdk.core.ClSdkLog;

import java.io.File;

public class ThumbnailManager {
    private static ThumbnailManager instance = new ThumbnailManager();
    private LruCache<String, Bitmap> cache;
    private OnCacheChangeListener listener;

    private ThumbnailManager() {
        // The budget is an eighth of the heap limit in KB: a 256 MB limit gives 262144 KB and a
        // 32768 KB cache.
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        final int thindex = maxMemory / 8;

        cache = new LruCache<String, Bitmap>(thindex) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Sizes are in KB to match the budget, so a 1000 by 1000 bitmap at 4 bytes per
                // pixel counts as 3906.
                return sizeOfBitmap(key, value);
            }

            protected int sizeOfBitmap(String key, Bitmap value) {
                return value != null ? value.getByteCount() / 1024 : 0;
            }
        };
    }

    public static ThumbnailManager getInstance() {
        return instance;
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (bitmap != null) {
            this.cache.put(key, bitmap);

            // The listener, if set, hears of every non-null put.
            if (this.listener != null) {
                this.listener.onChanged();
            }
        }
    }

    public Bitmap getBitmap(String key) {
        // On a miss with no file, or a decode that returns null, nothing is cached and null is
        // returned.
        if (cache.get(key) == null){
            String path = SystemUtils.createCacheFile(key);
            File file = null;
            if (path != null) {
                file = new File(path);
            }

		    ClSdkLog.logInfo("DHThumbnailManager", "getBitmapFromLruCache file:" + path);
		
            if (file != null && file.exists()) {
			    Bitmap bitmap =  BitmapDecoder.decodeFile(IPCamApplication.getAppContext(), path);
			    ClSdkLog.logInfo("DHThumbnailManager", "test decode time, after " + System.currentTimeMillis());

                ThumbnailManager.getInstance().putBitmap(key, bitmap);
            }
        }
        return cache.get(key);
    }

    public void removeBitmap(String key) {
        cache.remove(key);
    }

    public interface OnCacheChangeListener {
        public void onChanged();
    }

}
