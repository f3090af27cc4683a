/*
 * Shows cloud clips in a two-column grid where header items span both columns, and lets the user
 * pick clips in a selection mode that drives a bottom bar of download, share, rename and delete
 * buttons. setupList must run first: it builds the bar, the grid layout and the adapter, which
 * updateAlbums and replaceAdapterData then use without null checks. Data arrives through
 * displayAlbums or updateAlbums, or from AlbumCache when a local ".REFRESH_ALBUM" broadcast comes
 * in. It is copied into the albums list that the span lookup and both view holders read. Selection
 * lives in selectMode and selectedIds: release toggles it, and holders read it on every bind. The
 * button actions end in hooks that do nothing in this class.
 */
package com.arcsoft.privarex.cloudalbum.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.adapter.BaseRecyclerAdapter;
import com.arcsoft.privarex.adapter.RecyclerItemHolder;
import com.arcsoft.privarex.adapter.ViewHolderCreator;
import com.arcsoft.privarex.cloudalbum.AlbumActions;
import com.arcsoft.privarex.cloudalbum.AlbumCache;
import com.arcsoft.privarex.cloudalbum.AlbumDetailActivity;
import com.arcsoft.privarex.cloudalbum.model.CloudClipInfo;
import com.arcsoft.privarex.download.DownloadTask;
import com.arcsoft.privarex.utils.SystemUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.v2.clsdk.core.util.LocaleUtils;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tosee.tocoding.com.en.R;

public class CloudAlbumFragment extends Fragment implements AlbumActions {
    protected BaseRecyclerAdapter<CloudClipInfo, RecyclerItemHolder<CloudClipInfo>> adapter;
    /**
     * Only ever cleared and refilled, never reassigned, so the span lookup and holders, which read
     * this field, always see the current items.
     */
    protected List<CloudClipInfo> albums = new ArrayList<>();
    /**
     * Reloads from AlbumCache on the local ".REFRESH_ALBUM" action, matched ignoring case; intents
     * with no action are dropped before the comparison.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.isEmpty(action)) {
                return;
            }
            if (action.equalsIgnoreCase(".REFRESH_ALBUM")) {
                Logger.info("test", "frag onActivityResult");
                setAlbums(AlbumCache.getInstance().getItems(isDownloadable(), true));
            }
        }
    };
    /**
     * Starts true and changes only in updateHostState; isSelectMode returns it, and it is
     * forwarded as the first argument of setEditState.
     */
    protected boolean hasMore = true;
    protected boolean selectMode;
    /**
     * Null until release first enters selection mode, so methods that read it without a check must
     * not run before then.
     */
    private List<String> selectedIds;
    private ProgressDialog progressDialog = null;
    private BottomActionBar bottomBar;
    private int thumbWidth, thumbHeight;
    private int bottomMargin;
    /**
     * Shared by every thumbnail request so the scroll listener can pause and resume them all as
     * one group.
     */
    private Object picassoTag = new Object();

    /**
     * Wraps the bar view passed to setupList; its enabled states follow the number of selected ids
     * through updateButtons.
     */
    class BottomActionBar {
        private View container;

        private View downloadButton, shareButton, renameButton, deleteButton;

        public BottomActionBar(View barView) {
            container = barView;

            downloadButton = barView.findViewById(R.id.btnDown);
            shareButton = barView.findViewById(R.id.btnShare);
            renameButton = barView.findViewById(R.id.btnRename);
            deleteButton = barView.findViewById(R.id.btnDelete);

            downloadButton.setOnClickListener(clickListener);
            shareButton.setOnClickListener(clickListener);
            renameButton.setOnClickListener(clickListener);
            deleteButton.setOnClickListener(clickListener);

            // Download and rename are hidden outright when the fragment is not downloadable, so
            // updateButtons skips rename in that case.
            downloadButton.setVisibility(isDownloadable() ? View.VISIBLE : View.GONE);
            renameButton.setVisibility(isDownloadable() ? View.VISIBLE : View.GONE);
        }

        /**
         * Every button starts disabled whenever the bar is shown or hidden, until the next
         * updateButtons call reflects a selection.
         */
        public void setBarVisible(boolean visible) {
            container.setVisibility(visible ? View.VISIBLE : View.GONE);

            shareButton.setEnabled(false);
            renameButton.setEnabled(false);
            downloadButton.setEnabled(false);
            deleteButton.setEnabled(false);
        }

        /**
         * For example, two selected ids enable download and delete but leave share and rename
         * disabled; zero disables all four.
         */
        public void updateButtons(int selCount) {
            shareButton.setEnabled(1 == selCount);
            if (isDownloadable()) {
                renameButton.setEnabled(1 == selCount);
            }
            downloadButton.setEnabled(0 != selCount);
            deleteButton.setEnabled(0 != selCount);
        }

        /**
         * Field initializers run before the constructor body, so this listener is already set when
         * the constructor attaches it to the buttons.
         */
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Subclasses can return true from isActionBlocked to ignore every bar tap.
                if (isActionBlocked()) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.btnDelete:
                        onDeleteAlbums(getSelectedAlbums());
                        break;
                    case R.id.btnDown:
                        onDownloadAlbums(getSelectedAlbums());
                        refreshList();
                        break;
                    case R.id.btnRename:
                        // Rename passes the single selected clip to onItemSelected; with zero or
                        // several selected nothing happens.
                        if (selectedIds != null && !selectedIds.isEmpty() && 1 == selectedIds.size()) {
                            onItemSelected(findAlbumById(selectedIds.get(0)));
                        }
                        break;
                    case R.id.btnShare:
                        // Share passes the single selected clip to onItemClicked, then refreshList
                        // runs whether or not exactly one was selected.
                        if (selectedIds != null && !selectedIds.isEmpty() && 1 == selectedIds.size()) {
                            onItemClicked(findAlbumById(selectedIds.get(0)));
                        }
                        refreshList();
                        break;
                }
            }
        };

    }

    /**
     * Hook; returning true makes the bottom bar ignore taps.
     */
    protected boolean isActionBlocked() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(".REFRESH_ALBUM");
        // Registered here and removed in onDestroy, so broadcasts reach the fragment for its whole
        // created lifetime; both calls need an attached activity.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(refreshReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(refreshReceiver);
    }

    public void setupList(RecyclerView recyclerView, View barView) {
        // For a 1080-pixel-wide screen, thumbWidth is 540 and thumbHeight is 540 * 9 / 16 = 303,
        // with integer division dropping the fraction.
        thumbWidth = SystemUtils.getScreenWidth(getActivity()) / 2;
        thumbHeight = thumbWidth * 9 / 16;
        bottomMargin = (int) getResources().getDimension(R.dimen.bottom_height_margin);

        bottomBar = new BottomActionBar(barView);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // group header rows take the full width of the grid
                if (albums != null && albums.get(position).isChecked()) {
                    return 2;
                } else {
                    return 1;
                }
            }
        });
        recyclerView.setLayoutManager(gridLayoutManager);
        // A zero change duration lets selection toggles, which call notifyDataSetChanged, redraw
        // cells without a change animation.
        recyclerView.getItemAnimator().setChangeDuration(0L);

        adapter = new BaseRecyclerAdapter<>(getActivity(), albums, new ViewHolderCreator() {
            @Override
            public RecyclerItemHolder createViewHolder(ViewGroup parent, int viewType) {
                // View type 1 gets the group header layout; any other value gets an album cell.
                if (1 == viewType) {
                    return new GroupHeaderHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_local_photo_list_group, parent, false));
                } else {
                    return new AlbumViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_cloud_album_list, parent, false));
                }
            }
        });
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new BaseRecyclerAdapter.ItemClickListener<CloudClipInfo>() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position, CloudClipInfo data) {
                // The double-tap guard applies only outside selection mode, so quick toggles of
                // several clips still register.
                if (!selectMode && SystemUtils.isDoubleClick()) {
                    return;
                }

                // Header items are not clips and ignore taps in both modes.
                if (data.isChecked()) {
                    return;
                }

                if (selectMode) {
                    if (selectedIds != null) {
                        // Tapping a selected clip removes its id and tapping an unselected one
                        // adds it; the bar and every cell are then refreshed.
                        if (selectedIds.contains(data.getFileId())) {
                            selectedIds.remove(data.getFileId());
                        } else {
                            selectedIds.add(data.getFileId());
                        }
                        bottomBar.updateButtons(selectedIds.size());
                        adapter.notifyDataSetChanged();
                    }
                    return;
                }

                // Outside selection mode the tap opens the detail screen, passing the clip's group
                // key, its index in the cache list and the fragment's flags.
                Intent intent = new Intent(getContext(), AlbumDetailActivity.class);
                intent.putExtra(".GROUP_FROM_CLOUD", isDownloadable());
                intent.putExtra(".GROUP_DATE", data.getOwnerId());
                intent.putExtra(".GROUP_INDEX", getAlbumIndex(data));
                intent.putExtra(".ALBUM_IS_OSD", isOsdEnabled());
                intent.putExtra(".src", getSourceTag());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder, int position, CloudClipInfo data) {
            }
        });

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                // load thumbnails only while the list is not scrolling
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    Picasso.get().resumeTag(picassoTag);
                } else {
                    Picasso.get().pauseTag(picassoTag);
                }
            }
        });
    }

    /**
     * Returns the clip's position in the cache list read with false as the second argument,
     * matched by file id; a null list or no match also gives 0.
     */
    private int getAlbumIndex(CloudClipInfo item) {
        AlbumCache cache = AlbumCache.getInstance();
        List<CloudClipInfo> list = cache.getItems(isDownloadable(), false);
        int count = 0;
        if (list == null) {
            return count;
        }

        int size = list.size();
        for (int i = 0; i < size; i++) {
            if (list.get(i).getFileId().equals(item.getFileId())) {
                count = i;
                break;
            }
        }

        return count;
    }

    /**
     * Toggles selection mode; entering it starts with an empty selection, while leaving keeps the
     * old ids, which holders ignore outside selection mode. The null checks allow calls before
     * setupList.
     */
    @Override
    public void release() {
        selectMode = !selectMode;
        if (selectMode) {
            if (selectedIds == null) {
                selectedIds = new ArrayList<>();
            } else {
                selectedIds.clear();
            }
        }
        if (bottomBar != null) {
            bottomBar.setBarVisible(selectMode);
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Toggles selection through release, then reports the current hasMore to the host with
     * selectMode set to false.
     */
    public void refreshList() {
        release();
        updateHostState(hasMore);
    }

    @Override
    public boolean isEditable() {
        return selectMode;
    }

    /**
     * Returns hasMore, not selectMode.
     */
    @Override
    public boolean isSelectMode() {
        return hasMore;
    }

    protected String getSourceTag() {
        return null;
    }

    /**
     * Only for locales containing "fr": a dotted year.month.day value is rewritten as
     * day/month/year with slashes; any text that does not parse is returned unchanged.
     */
    private String formatDate(String date) {
        if (LocaleUtils.getLocale().contains("fr")) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy.MM.dd", Locale.getDefault());
            try {
                Date d = sdf.parse(date);
                return new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(d);
            } catch (ParseException e) {
                return date;
            }
        }
        return date;
    }

    public void displayAlbums(List<CloudClipInfo> albums) {
        updateAlbums(albums, true);
    }

    /**
     * Needs setupList to have run, since bottomBar and adapter are used unchecked. With refresh
     * true the selection is emptied and the bar hidden; with false the selection and bar stay.
     */
    public void updateAlbums(List<CloudClipInfo> albums, boolean refresh) {
        this.albums.clear();
        this.albums.addAll(albums);
        if (refresh && selectedIds != null) {
            selectedIds.clear();
        }

        if (refresh) {
            bottomBar.setBarVisible(false);
        }

        adapter.notifyDataSetChanged();
    }

    /**
     * Needs selectedIds to exist, so selection mode must have been entered at least once; it
     * clears the selection, disables all bar buttons, then removes the given items through the
     * adapter.
     */
    public void replaceAdapterData(List<CloudClipInfo> data) {
        selectedIds.clear();
        bottomBar.updateButtons(selectedIds.size());
        adapter.removeItems(data);
    }

    protected void notifyAdapterChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Skips header items, so only clips can match; returns the first match by file id, or null.
     */
    public CloudClipInfo findAlbumById(String id) {
        if (albums == null) {
            return null;
        }
        for (CloudClipInfo clipInfo : albums) {
            if (!clipInfo.isChecked() && clipInfo.getFileId().equals(id)) {
                return clipInfo;
            }
        }
        return null;
    }

    /**
     * Results follow the order of the albums list, not the order of selection; selectedIds must
     * not be null.
     */
    public List<CloudClipInfo> getSelectedAlbums() {
        List<CloudClipInfo> list = new ArrayList<>();
        for (CloudClipInfo clipInfo : albums) {
            if (selectedIds.contains(clipInfo.getFileId())) {
                list.add(clipInfo);
            }
        }

        return list;
    }

    /**
     * The host activity is updated only while this fragment is visible to the user, so a hidden
     * fragment does not change its edit controls.
     */
    protected void updateHostState(boolean hasMore) {
        this.hasMore = hasMore;
        selectMode = false;
        if (getActivity() instanceof CloudAlbumActivity && getUserVisibleHint()) {
            ((CloudAlbumActivity) getActivity()).setEditState(this.hasMore, selectMode);
        }
    }

    protected void updateEmptyState(List<CloudClipInfo> albums) {
        // A null or empty list hides the host's edit control with INVISIBLE, which keeps its
        // layout space.
        boolean empty = albums == null || albums.isEmpty();
        if (getActivity() instanceof CloudAlbumActivity && getUserVisibleHint()) {
            ((CloudAlbumActivity) getActivity()).setEditVisibility(empty ? View.INVISIBLE : View.VISIBLE);
        }
    }

    /**
     * Any earlier dialog is dismissed first so only one is tracked. setCancelable(false) then
     * overrides the cancel argument given to show.
     */
    protected void showProgress(String title, String msg, boolean cancel) {
        dismissProgress();
        progressDialog = ProgressDialog.show(getActivity(), title, msg, true, cancel);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.loading_anim_large));
        progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes Back key events with a zero repeat count, so Back cannot
                // close the dialog.
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        });
    }

    /**
     * When the activity is gone or finishing this returns early and keeps the dialog reference.
     */
    protected void dismissProgress() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Called by the share button with the single selected clip; does nothing here.
     */
    public void onItemClicked(CloudClipInfo data) {

    }

    /**
     * Called by the rename button with the single selected clip; does nothing here.
     */
    public void onItemSelected(CloudClipInfo data) {

    }

    public String getDefaultTitle() {
        return null;
    }

    public void notifyEmptyState() {
        updateEmptyState(albums);
    }

    /**
     * Controls the cache list used, the visible bar buttons, the download progress on cells and a
     * flag passed to the detail screen.
     */
    protected boolean isDownloadable() {
        return true;
    }

    public void onDeleteAlbums(List<CloudClipInfo> list) {

    }

    /**
     * Called by the refresh receiver; it replaces the list and resets selection through
     * displayAlbums.
     */
    protected void setAlbums(List<CloudClipInfo> list) {
        displayAlbums(list);
    }

    /**
     * A null task means no progress bar is shown for that clip.
     */
    protected DownloadTask getDownloadInfo(CloudClipInfo clip) {
        return null;
    }

    public void onAlbumStatusChanged(String albumId, String status) {
    }

    /**
     * Cell for one clip: thumbnail, selection box and shadow, time label and download state, all
     * reset on each bind because holders are reused.
     */
    class AlbumViewHolder extends RecyclerItemHolder<CloudClipInfo> {
        private ImageView thumbnailView;
        private TextView startTimeView;
        private CheckBox selectBox;
        private View shadowView;
        private ProgressBar progressBar;
        private View downloadTipView;
        private View downloadDoneView;

        private ConstraintLayout.LayoutParams thumbLayoutParams;

        public AlbumViewHolder(View itemView) {
            super(itemView);
            thumbnailView = (ImageView) itemView.findViewById(R.id.siv_thumbnail);
            startTimeView = (TextView) itemView.findViewById(R.id.tv_start_time);
            selectBox = (CheckBox) itemView.findViewById(R.id.iv_edit);
            shadowView = itemView.findViewById(R.id.img_shadow);
            progressBar = (ProgressBar) itemView.findViewById(R.id.progress);
            downloadTipView = itemView.findViewById(R.id.tv_download_tip);
            downloadDoneView = itemView.findViewById(R.id.img_download_done);

            thumbLayoutParams = (ConstraintLayout.LayoutParams) thumbnailView.getLayoutParams();
            // The 16:9 ratio matches the thumbHeight derived from thumbWidth in setupList.
            thumbLayoutParams.dimensionRatio = "16:9";
            thumbnailView.setLayoutParams(thumbLayoutParams);
        }

        @Override
        public void bindData(int position, CloudClipInfo data) {
            super.bindData(position, data);

            if (thumbLayoutParams != null) {
                // Only the last item gets the bottom margin and a bottom constraint to layContent;
                // other rows reset them to 0 and -1 (unset) because a recycled holder may have
                // been the last one.
                boolean last = position == albums.size() - 1;
                thumbLayoutParams.bottomMargin = last ? bottomMargin : 0;
                thumbLayoutParams.bottomToBottom = last ? R.id.layContent : -1;
                thumbnailView.setLayoutParams(thumbLayoutParams);
            }

            // The shadow marks selected clips; outside selection mode both box and shadow are
            // hidden.
            if (selectMode) {
                selectBox.setVisibility(View.VISIBLE);
                if (selectedIds != null) {
                    boolean exist = selectedIds.contains(data.getFileId());
                    selectBox.setChecked(exist);
                    shadowView.setVisibility(exist ? View.VISIBLE : View.GONE);
                }
            } else {
                selectBox.setVisibility(View.GONE);
                shadowView.setVisibility(View.GONE);
            }
            // The label shows the clip's cover URL text and is visible only when the clip itself
            // reports downloadable.
            startTimeView.setVisibility(data.isDownloadable() ? View.VISIBLE : View.GONE);
            startTimeView.setText(data.getCoverUrl());

            progressBar.setVisibility(View.GONE);
            downloadTipView.setVisibility(View.GONE);
            downloadDoneView.setVisibility(data.isEncrypted() ? View.VISIBLE : View.GONE);

            DownloadTask downloadTask = getDownloadInfo(data);
            if (isDownloadable() && downloadTask != null) {
                // Multiplying before dividing keeps an integer percentage: 300 done of 1200 total
                // gives 30000 / 1200 = 25.
                int progress = (int) (downloadTask.doneSize * 100L / downloadTask.totalSize);
                progressBar.setProgress(progress);
                progressBar.setVisibility(View.VISIBLE);
                downloadTipView.setVisibility(View.VISIBLE);
            }

            RequestCreator creator = null;
            // Playable clips load the device name as an image address, others as a local file
            // path; with no path the default image is set and no request is made.
            if (data.isPlayable()) {
                creator = Picasso.get().load(data.getDeviceName());
            } else {
                if (!TextUtils.isEmpty(data.getDeviceName())) {
                    creator = Picasso.get().load(new File(data.getDeviceName()));
                } else {
                    thumbnailView.setImageResource(R.drawable.news_defaultimg_n);
                }
            }

            if (creator != null) {
                // Fisheye images are scaled to fit whole inside the thumbnail, while others are
                // cropped to fill it; both use RGB_565, which stores two bytes per pixel.
                if (data.isFishEyeCamera()) {
                    creator.tag(picassoTag)
                            .config(Bitmap.Config.RGB_565)
                            .resize(thumbWidth, thumbHeight)
                            .centerInside()
                            .placeholder(R.drawable.news_defaultimg_n)
                            .error(R.drawable.news_defaultimg_n)
                            .into(thumbnailView);
                } else {
                    creator.tag(picassoTag)
                            .config(Bitmap.Config.RGB_565)
                            .resize(thumbWidth, thumbHeight)
                            .centerCrop()
                            .placeholder(R.drawable.news_defaultimg_n)
                            .error(R.drawable.news_defaultimg_n)
                            .into(thumbnailView);
                }
            }

        }
    }

    class GroupHeaderHolder extends RecyclerItemHolder<CloudClipInfo> {
        private TextView groupTitleView;

        public GroupHeaderHolder(View itemView) {
            super(itemView);

            groupTitleView = (TextView) itemView.findViewById(R.id.txtGroup);
        }

        @Override
        public void bindData(int position, CloudClipInfo data) {
            super.bindData(position, data);

            // The header shows the group key, reformatted for French locales by formatDate.
            groupTitleView.setText(formatDate(data.getOwnerId()));
        }
    }

    /**
     * Hook; its result is passed to the detail screen when a clip is opened.
     */
    protected boolean isOsdEnabled() {
        return false;
    }

    /**
     * Called by the download button with the selected clips before refreshList; does nothing here.
     */
    protected void onDownloadAlbums(List<CloudClipInfo> selectedAlbums) {

    }
}
