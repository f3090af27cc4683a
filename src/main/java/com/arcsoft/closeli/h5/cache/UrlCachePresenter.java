/*
 * Serves web resources to a web view from a disk cache and fills that cache in the background.
 * getCachedResponse turns a URL plus the current bridge language into an MD5 file name. A fresh
 * file is returned as a WebResourceResponse and a stale one is deleted. A missing file starts a
 * download and returns null, so the web view fetches the resource itself that time. pendingLoads
 * is static and therefore shared by every instance; it marks URLs with a download in flight, which
 * are neither served nor downloaded again until that download ends.
 */
package com.arcsoft.closeli.h5.cache;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebResourceResponse;

import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;
import com.arcsoft.closeli.h5.model.CacheEntry;
import com.arcsoft.privarex.StoragePaths;
import com.privarex.cljsbridge.protocol.BridgeJson;
import com.privarex.task.BackgroundTask;
import com.v2.clsdk.core.util.Md5Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.LinkedHashMap;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

public class UrlCachePresenter {
    private long maxAge;
    String tag = "UrlCachePresenter";
    private File cacheDir = null;
    private String cacheDirPath = null;
    /**
     * LinkedHashMap is not thread-safe, so every access happens inside synchronized(pendingLoads).
     * Only the keys are ever read; the stored Callables are not used.
     */
    private static final LinkedHashMap<String, Callable<Boolean>> pendingLoads = new LinkedHashMap<>();

    private static boolean isPending(String url) {
        synchronized (pendingLoads) {
            return pendingLoads.containsKey(url);
        }
    }

    private static void clearPending(String url) {
        synchronized (pendingLoads) {
            pendingLoads.remove(url);
        }
    }

    public UrlCachePresenter(String cacheDirPath, long maxAge) {
        this.maxAge = maxAge;
        cacheDir = new File(cacheDirPath);
        this.cacheDirPath = cacheDirPath;
        if (!cacheDir.exists()) cacheDir.mkdirs();
    }

    /**
     * Deletes only the plain files directly inside the database cache dir and then the dir itself,
     * which File.delete leaves in place if subfolders remain. The local broadcast is sent whether
     * or not the dir existed.
     */
    public static void clearCache() {
        new BackgroundTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                File dir = new File(StoragePaths.getDatabaseCacheDir());
                if (dir.exists()) {
                    File[] files = dir.listFiles();
                    for (File file : files) {
                        if (file.isFile()) {
                            file.delete();
                        }
                    }
                    dir.delete();
                }
                LocalBroadcastManager.getInstance(IPCamApplication.getAppContext()).sendBroadcast(new Intent(".DELETE_URL_CACHE_SUCCESS"));
                return null;
            }
        }.execute();
    }

    /**
     * This query is appended to each download URL but is not part of the file key, so changing it
     * does not invalidate files already cached.
     */
    public void setQuery(String query) {
        this.extraQuery = query;
    }
    public boolean isCached(String url) {
        String fileName = buildFileKey(url);
        return new File(cacheDirPath + File.separator + fileName).exists();
    }

    /**
     * Adding the lang value gives each language its own cached copy of the same URL.
     */
    private String buildFileKey(String url) {
        return Md5Utils.getMd5(url+ BridgeJson.getValue("lang"));
    }

    // Return the WebResponse based on url
    // If the cached file is available and readable return the WebResponse
    // Otherwise return null
    public WebResourceResponse getCachedResponse(final String url) {
        try {
            if (url.lastIndexOf(".")< url.lastIndexOf("/") && (!url.contains("/rn/") && !url.contains("/doorbellSetting/"))){
                return null;
            }
            final String fileName = buildFileKey(url);
            if (TextUtils.isEmpty(fileName)) return null;
            // Default type for any URL without a listed suffix. Only the URL's ending decides, so
            // a query string after the extension falls back to text/html.
            String mimeType = "text/html";
            if (url.endsWith(".png")) { // let's keep the basic ones
                mimeType = "image/png";
            }
            if (url.endsWith(".gif")) {
                mimeType = "image/png";
            }
            if (url.endsWith(".jpg")||url.endsWith(".jpeg")) {
                mimeType = "image/jpeg";
            }
            if (url.endsWith(".js")) {
                mimeType = "application/x-javascript";
            }
            if (url.endsWith(".css")) {
                mimeType = "text/css";
            }
            if (url.endsWith(".ttf")) {
                mimeType = "application/octet-stream";
            }

            final CacheEntry entry =  new CacheEntry(url, fileName, mimeType, "UTF-8", maxAge);
            final File cacheFile = new File(cacheDirPath + File.separator + entry.fileName);
            Logger.debug(tag, "cachedFile is " + cacheFile);
            if (cacheFile.exists()) {
                // A file can already exist while its URL is still pending, because a download
                // renames its temp file before the watcher clears the flag. Returning null lets
                // the network serve the URL until then.
                if (isPending(url)) return null;
                // Age comes from the file's modification time. For example, with maxAgeMillis of
                // 60000, a file written 61 s ago is deleted, and the recursive call then sees no
                // file and starts a download.
                if ((System.currentTimeMillis() - cacheFile.lastModified())>entry.maxAgeMillis) {
                    cacheFile.delete();
                    Logger.debug(tag,"Deleting from cache: " + url);
                    return getCachedResponse(url);
                } else {
                    Logger.debug(tag,url + " ### cache file : " + cacheFile.getAbsolutePath());
                    // Serves the MIME type guessed from the suffix, not the server's content type
                    // that downloadToCache stored on its own entry.
                    return new WebResourceResponse(entry.mimeType, entry.encoding, new FileInputStream(cacheFile));
                }
            } else {
                final Callable<Boolean> load = new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        boolean loaded = downloadToCache(url, entry);
                        if (!loaded) {
                            Logger.debug(tag,"load fail to Deleting cache file: " + url);
                            if (cacheFile.exists()) cacheFile.delete();
                            clearPending(url);
                        }
                        return loaded;
                    }
                };
                // The check and the insert happen under one lock, so two threads asking for the
                // same URL start only one download.
                synchronized (pendingLoads) {
                    if (pendingLoads.containsKey(url)) return null;
                    pendingLoads.put(url, load);
                }
                // The watcher blocks a pool thread on task.get() and clears the pending flag on
                // success. A false result has already been cleared inside load.
                final FutureTask task = ThreadPoolManager.getInstance().submit(load);
                ThreadPoolManager.getInstance().execute(new Runnable() {
                    @Override
                    public void run() {
                        Boolean hasRemoved = null;
                        try {
                            if (task != null && (hasRemoved = ((Boolean)task.get())) != null && hasRemoved) {
                                Logger.debug(tag,"remove " + url);
                                clearPending(url);
                            }
                        } catch (InterruptedException | ExecutionException e1) {
                            Log.d(tag, "", e1);
                        }
                    }
                });
            }

        } catch (Exception e) {
            Log.d(tag,"Error reading file over network: ", e);
        }
        return null;
    }

    private String extraQuery;
    /**
     * Writes the body to a .temp file and renames it to the cache name only after the whole body
     * is written, so a partial download never appears under the real name. Returns true on HTTP
     * 200 even if the rename fails. Any exception clears the pending flag, deletes the final file
     * and returns false.
     */
    private boolean downloadToCache(String url, CacheEntry entry) throws IOException {
        HttpURLConnection connection = null;
        InputStream input = null;
        FileOutputStream output = null;
        try {
            String requestUrl = url;
            if (!TextUtils.isEmpty(extraQuery)) {
                requestUrl += "?" + extraQuery;
            }
            URL downloadUrl = new URL(requestUrl);
            connection = (HttpURLConnection) downloadUrl.openConnection();
            connection.addRequestProperty("Accept", "*/*");
            // A non-200 status returns before any file is created; load then clears the pending
            // flag.
            if (HttpURLConnection.HTTP_OK != connection.getResponseCode()) return false;
            input = connection.getInputStream();
            String cachedFile = cacheDirPath + File.separator + entry.fileName+".temp";//even not writen completely...nexttime won't cache it.
            entry.mimeType = connection.getContentType();
            File cacheFile = new File(cachedFile);
            output = new FileOutputStream(cacheFile);
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = input.read(buffer)) > 0) {
                output.write(buffer, 0, bytesRead);
            }
            output.flush();
            // Removing ".temp" gives the exact name that isCached and getCachedResponse look for.
            boolean success = cacheFile.renameTo(new File(cachedFile.replace(".temp", "")));
            if (!success) {
                Log.w(tag,"rename file failed, " + cachedFile);
            }
            return true;
        } catch (Exception ex) {
            clearPending(url);
            File cachedFile = new File(cacheDirPath + File.separator + entry.fileName);
            if (cachedFile.exists()) {
                cachedFile.delete();
            }
            Log.e(tag, "", ex);
            return false;
        } finally {
            if (input != null) input.close();
            if (output != null) output.close();
        }
    }
}
