/*
 * Downloads two images for each cluster item in the background, stores them in the
 * ThumbnailManager cache, then reports "success" to a ResultCallback. For each item of the first
 * list passed in, the extension string is fetched as a URL under the selected key, and the logo
 * URL under the unselected key. Empty keys and keys already in the cache are skipped, so a rerun
 * only fetches what is missing.
 */
package com.arcsoft.privarex.dhmain2.main.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.arcsoft.privarex.dhmain2.main.cluster.ClusterItem;
import com.arcsoft.privarex.thumbnail.ThumbnailManager;
import com.privarex.task.BackgroundTask;
import com.v2.clhttpclient.api.request.ResultCallback;

import java.io.IOException;
import java.net.URL;
import java.util.List;

public class ImageLoadTask extends BackgroundTask<List<ClusterItem>, Void, Integer> {

    private ResultCallback<String> callback;
    public ImageLoadTask(ResultCallback<String> callback) {
        this.callback = callback;
    }

    /**
     * Only lists[0] is read; any further lists passed to the task are ignored.
     */
    @Override
    protected final Integer doInBackground(List<ClusterItem>... lists) {
        for(ClusterItem item: lists[0]) {
            loadImage(item.getSelectedKey(), item.getExtension());
            loadImage(item.getUnselectedKey(), item.getLogoUrl());
        }
        return 0;
    }

    /**
     * An item built without cluster data has null keys and is skipped by the empty-key check. An
     * IOException, such as a malformed URL, ends only this one image, so the loop goes on with the
     * next.
     */
    private void loadImage(String key, String url) {
        if(TextUtils.isEmpty(key)) return;
        // Skip images that are already cached
        if (ThumbnailManager.getInstance().getBitmap(key) != null) {
            return;
        }
        try {
            URL urlObj = new URL(url);
            Bitmap bitmap = BitmapFactory.decodeStream(urlObj.openStream());
            ThumbnailManager.getInstance().putBitmap(key, bitmap);
        } catch (IOException e) {
            e.getMessage();
        }
    }

    /**
     * doInBackground always returns 0, so the callback hears "success" once the loop ends, even if
     * some images were not stored.
     */
    @Override
    protected void onPostExecute(Integer result) {
        if(result == 0) {
            callback.onResult("success");
        }
    }
}
