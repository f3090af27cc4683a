/*
 * Shows the media stored on the device as an album list, reusing the list, selection and
 * bottom-bar handling of CloudAlbumFragment. Loading goes through loadAlbum, which first requests
 * storage permissions and then asks LocalAlbumLoader for clips, either all of them or only one
 * file path. The results go to the base class through updateAlbums and updateEmptyState, while the
 * empty view and the host state are toggled here. A full reload runs when the view is created and
 * on swipe-to-refresh, and a filtered load runs when a local broadcast reports a finished
 * download. Item clicks share the file and send a tracking event. Deletes ask for confirmation,
 * remove MediaStore rows on a BackgroundTask, and then update AlbumCache and the adapter.
 */
package com.arcsoft.privarex.cloudalbum.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.privarex.AppLog;
import com.arcsoft.privarex.cloudalbum.AlbumCache;
import com.arcsoft.privarex.cloudalbum.CloudAlbumLoader;
import com.arcsoft.privarex.cloudalbum.LocalAlbumLoader;
import com.arcsoft.privarex.cloudalbum.model.CloudClipInfo;
import com.arcsoft.privarex.data.LocalMediaInfo;
import com.arcsoft.privarex.fulllink.CLGPManager;
import com.arcsoft.privarex.fulllink.model.CLGPCloudAlbumMessage;
import com.arcsoft.privarex.utils.MessageUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.privarex.task.BackgroundTask;
import com.arcsoft.privarex.utils.PermissionListener;
import com.arcsoft.privarex.utils.PermissionManager;

import java.io.File;
import java.util.List;

import tosee.tocoding.com.en.R;

public class LocalAlbumFragment extends CloudAlbumFragment {

    /**
     * Created lazily on the first granted permission result and reused for every later load.
     */
    private LocalAlbumLoader albumLoader;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Registered in onCreate and unregistered in onDestroy rather than with the view, so
        // download broadcasts are still received while the view is torn down.
        IntentFilter filter = new IntentFilter();
        filter.addAction(".CLOUD_DOWNLOAD");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(downloadReceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(downloadReceiver);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frag_album_local, container, false);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        emptyView = rootView.findViewById(R.id.layEmpty);

        // The first load shows a progress dialog; later swipe refreshes rely on the refresh
        // spinner instead.
        setupList((RecyclerView) rootView.findViewById(R.id.recyclerView), rootView.findViewById(R.id.layBottom));
        // 加载图片信息
        reload(true);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner stays on until onAlbumLoaded turns it off, and isActionBlocked reads
                // it to block base-class actions in the meantime.
                refreshLayout.setRefreshing(true);
                reload(false);
            }
        });
        return rootView;
    }

    /**
     * Only the .CLOUD_DOWNLOAD action with a non-empty .CLOUD_DOWNLOAD_PATH extra triggers a load,
     * filtered to that one file and without a progress dialog.
     */
    BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }

            if (action.equalsIgnoreCase(".CLOUD_DOWNLOAD")) {
                String filePath = intent.getStringExtra(".CLOUD_DOWNLOAD_PATH");
                if (!TextUtils.isEmpty(filePath)) {
                    loadAlbum(false, filePath);
                }

            }
        }
    };

    /**
     * A null filter means load everything, and it also makes updateAlbums receive true as its
     * second argument.
     */
    private void reload(boolean needProgress) {
        loadAlbum(needProgress, null);

    }

    private void loadAlbum(final boolean needProgress, final String filePathFilter) {
        // Nothing loads until PermissionManager reports a result. The listener unregisters itself
        // first, so only the first result that reaches it is handled, and a denied permission ends
        // the load silently.
        PermissionManager.getInstance().register(new PermissionListener() {
            @Override
            public void onPermissionResult(String permission, boolean granted, boolean showRationale) {
                PermissionManager.getInstance().unregister(this);

                if(!granted) return;

                // 取图片信息
                if (needProgress && getUserVisibleHint() && isAdded()) {
                    showProgress(null, getString(R.string.common_connecting_msg), false);
                }

                if (albumLoader == null) {
                    albumLoader = new LocalAlbumLoader();
                }
                // A detached fragment has no Context for the loader, so the load is skipped.
                if(getActivity() == null) return;
                albumLoader.load(getActivity(), filePathFilter, new CloudAlbumLoader.AlbumLoadListener() {
                    @Override
                    public void onAlbumLoaded(List<CloudClipInfo> albums) {
                        AppLog.info("localFrag", ">>>>"+albums.size());
                        refreshLayout.setRefreshing(false);
                        dismissProgress();

                        // A null or empty result both count as empty, which shows the empty view
                        // and reports false to updateHostState.
                        boolean bEmpty = (albums == null || albums.isEmpty());
                        emptyView.setVisibility(bEmpty ? View.VISIBLE : View.GONE);
                        updateHostState(!bEmpty);

                        // 绑定数据
                        updateAlbums(albums, TextUtils.isEmpty(filePathFilter));

                        // 空状态
                        updateEmptyState(albums);
                    }
                });
            }
        }).request(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission
                        .READ_EXTERNAL_STORAGE
        );
    }

    /**
     * Keeps the empty view and host state in step whenever the base class sets the list, not only
     * after a load.
     */
    @Override
    protected void setAlbums(List<CloudClipInfo> albums) {
        super.setAlbums(albums);

        boolean bEmpty = (albums == null || albums.isEmpty());
        emptyView.setVisibility(bEmpty ? View.VISIBLE : View.GONE);
        updateHostState(!bEmpty);
    }

    @Override
    protected boolean isActionBlocked() {
        return refreshLayout.isRefreshing();
    }

    @Override
    protected boolean isDownloadable() {
        return false;
    }

    @Override
    public void onItemClicked(CloudClipInfo item) {
        super.onItemClicked(item);

        if (item == null) return;

        // The file id is used as the file path, and isDownloadable is the same flag that
        // deleteMedia uses to choose the video table over images.
        SystemUtils.shareFile(getActivity(), item.getFileId(), item.isDownloadable());
        // Builds event 70018 through CLGPManager, stamps it with the shared request id and the
        // current time, and sends it with fileType and type fixed at 2.
        CLGPCloudAlbumMessage msg =
            CLGPManager.getInstance().getEventMsg("70018",
                CLGPCloudAlbumMessage.class);
        msg.setRequestID(CLGPManager.REQUEST_ID);
        msg.setClackTime(System.currentTimeMillis());
        msg.setFileType(2);
        msg.setType(2);
        msg.send();

    }

    /**
     * Deletes each clip's MediaStore row by matching its DATA column to the file id, then
     * refreshes the cache and the adapter once the background work returns.
     */
    private void deleteMedia(final List<CloudClipInfo> albums) {
        if (albums == null || albums.isEmpty()) return;

        showProgress(null, getString(R.string.common_connecting_msg), false);

        new BackgroundTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... voids) {
                for (CloudClipInfo item : albums) {
                    // The activity is fetched again on each pass because the fragment can detach
                    // while the loop runs; a detached fragment ends the loop and leaves the
                    // remaining items undeleted.
                    final Context context = getActivity();
                    if(context == null) return null;
                    // 删除
                    Uri uri = item.isDownloadable() ? MediaStore.Video
                                                            .Media.EXTERNAL_CONTENT_URI :
                              MediaStore.Images
                                  .Media.EXTERNAL_CONTENT_URI;
                    context.getContentResolver().delete(uri,
                        (item.isDownloadable() ? MediaStore.Video.Media.DATA :
                             MediaStore.Images.Media.DATA
                        ) + "=?",
                        new String[]{item.getFileId()}
                    );

                    // Ask the media scanner to rescan the deleted file.
                    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    mediaScanIntent.setData(Uri.fromFile(new File(item.getFileId())));
                    context.sendBroadcast(mediaScanIntent);
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // removeItems returns extra cache keys. Each key is appended to the caller's list
                // as a cloud-flagged LocalMediaInfo with an empty path, so replaceAdapterData also
                // handles those entries.
                List<String> extraPaths =
                    AlbumCache.getInstance().removeItems(isDownloadable(), albums);
                for (String key : extraPaths) {
                    LocalMediaInfo localMediaInfo = new LocalMediaInfo();
                    localMediaInfo.cloudFlag = true;
                    localMediaInfo.cloudKey = key;
                    localMediaInfo.path = "";

                    albums.add(localMediaInfo);
                }

                replaceAdapterData(albums);
                // LocalAlbumFragment.this.albums is the base class's list, not the parameter of
                // the same name; the empty view is only shown here, never hidden.
                if (LocalAlbumFragment.this.albums.isEmpty()) {
                    emptyView.setVisibility(View.VISIBLE);
                }
                dismissProgress();
            }
        }.execute();
    }

    @Override
    public void onDeleteAlbums(final List<CloudClipInfo> albums) {
        super.onDeleteAlbums(albums);

        if (albums == null || albums.isEmpty()) return;

        MessageUtils.builder(getActivity())
                .setMessage(R.string.common_delete_confirm_ed)
                .setPositiveButton(R.string.common_btn_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteMedia(albums);
                        refreshList();
                    }
                })
                .setNegativeButton(R.string.common_btn_cancel, null)
                .create()
                .show();
    }
}
