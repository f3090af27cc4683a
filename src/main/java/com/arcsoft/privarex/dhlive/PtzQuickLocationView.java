/*
 * Manages a three-column grid of saved camera positions for one device, stored through
 * PtzFavoriteHelper. Position 0 is a fixed Add tile: tapping it captures a frame in a background
 * task, stores a 320-pixel-wide thumbnail and opens the name dialog, whose save asks the
 * PtzController for the current position and inserts a new entry into the database and the grid.
 * Tapping any other tile moves and zooms the camera to that entry's stored values. A toggle
 * switches delete mode, where each entry's icon deletes its row and then its tile.
 */
package com.arcsoft.privarex.dhlive;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.adapter.ThrottledClickListener;
import com.arcsoft.closeli.data.PropertyHolder;
import com.arcsoft.privarex.database.PtzFavoriteHelper;
import com.arcsoft.privarex.utils.ClipNameDialog;
import com.arcsoft.privarex.utils.FileUtils;
import com.arcsoft.closeli.utils.Md5Util;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.homelink.HomelinkPaths;
import com.privarex.task.BackgroundTask;
import com.squareup.picasso.Picasso;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import tosee.tocoding.com.en.R;

/**
 * Quick location panel (RecyclerView-based).
 */
public class PtzQuickLocationView {

    /**
     * errorCode 0 means success; horizontal and vertical are the position that saveCurrentLocation
     * stores.
     */
    public interface PositionCallback {
        void onResult(int errorCode, int horizontal, int vertical);
    }

    /**
     * captureFrame is called from captureSnapshot inside doInBackground and may return null, which
     * ends the capture with a null bitmap.
     */
    public interface PtzController {
        void requestPosition(PositionCallback callback);

        int getPan();

        int getTilt();

        void zoomTo(int zoom, int duration);

        void moveTo(int pan, int tilt);

        Bitmap captureFrame();
    }

    /**
     * Renders the outer locations list directly, so the outer class and the adapter share one list
     * whose position 0 is addItem.
     */
    public class LocationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ItemClickListener itemClickListener;
        private boolean deleteMode;

        public void setDeleteMode(boolean enable) {
            deleteMode = enable;
        }

        public void setItemClickListener(ItemClickListener listener) {
            itemClickListener = listener;
        }

        /**
         * A null list leaves the current entries; otherwise addItem is put back first so position
         * 0 stays the Add tile.
         */
        public void setLocations(List<PropertyHolder> entries) {
            if (entries != null) {
                locations.clear();
                locations.add(addItem);
                locations.addAll(entries);
                notifyDataSetChanged();
            }
        }

        public void addLocation(PropertyHolder entry) {
            if (entry != null) {
                locations.add(entry);
                notifyDataSetChanged();
            }
        }

        public void removeLocation(PropertyHolder entry) {
            if (entry != null) {
                locations.remove(entry);
                // Size 1 means only addItem is left, so delete mode is turned off and the toggle
                // unchecked to match.
                if (locations.size() == 1) {
                    deleteMode = false;
                    deleteToggle.setChecked(false);
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.quick_location_ptz_item, parent, false);
            return new LocationViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return locations.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            LocationViewHolder entry = (LocationViewHolder) holder;
            // Position 0 shows only the first-item text, never a thumbnail, label or delete icon.
            if (position == 0) {
                entry.tvFirst.setVisibility(View.VISIBLE);
                entry.ivPtz.setVisibility(View.GONE);
                entry.tvLocation.setVisibility(View.GONE);
                entry.ivDelete.setVisibility(View.GONE);
            } else {
                entry.tvFirst.setVisibility(View.GONE);
                entry.ivPtz.setVisibility(View.VISIBLE);
                entry.tvLocation.setVisibility(View.VISIBLE);
                if (deleteMode) {
                    entry.ivDelete.setVisibility(View.VISIBLE);
                } else {
                    entry.ivDelete.setVisibility(View.GONE);
                }
                if (locations.get(position) != null) {
                    // The label comes from getPassword, which holds the name typed when the
                    // location was saved.
                    entry.tvLocation.setText(locations.get(position).getPassword());
                    if (!TextUtils.isEmpty(locations.get(position).getUrl())) {
                        File thumbFile = new File(locations.get(position).getUrl());
                        // When the stored thumbnail file no longer exists, nothing is loaded into
                        // ivPtz.
                        if (thumbFile.exists()) {
                            Picasso.get()
                                 .load(thumbFile)
                                 .placeholder(R.drawable.default_video)
                                 .into(entry.ivPtz);
                        }
                    } else {
                        Picasso.get()
                             .load(R.drawable.default_video)
                             .into(entry.ivPtz);
                    }
                }
            }
        }

        public void reset() {
            // nothing to reset
        }

        class LocationViewHolder extends RecyclerView.ViewHolder {

            private TextView tvLocation;
            private ImageView ivPtz;
            private TextView tvFirst;
            private ImageView ivDelete;
            /**
             * Clicks pass through ThrottledClickListener and report the current adapter position,
             * which initViews maps to add or move.
             */
            ThrottledClickListener clickListener = new ThrottledClickListener() {
                @Override
                public void onThrottledClick(View view) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(view, getAdapterPosition());
                    }
                }
            };

            public LocationViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(clickListener);
                tvLocation = (TextView) itemView.findViewById(R.id.tv_quick_location_ptz);
                ivPtz = (ImageView) itemView.findViewById(R.id.iv_quick_location_ptz);
                tvFirst = (TextView) itemView.findViewById(R.id.tv_quick_location_ptz_first);
                ivDelete = (ImageView) itemView.findViewById(R.id.iv_quick_location_ptz_delete);
                // The delete icon bypasses the item click and removes the entry at this holder's
                // current position from the database and the grid.
                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int position = getAdapterPosition();
                        PropertyHolder location = locations.get(position);
                        deleteLocation(location);
                    }
                });
            }
        }
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Element 0 is always addItem, set in the constructor and again by setLocations.
     */
    private List<PropertyHolder> locations = new ArrayList<>();
    private PropertyHolder addItem;
    private RecyclerView recyclerView;
    private LocationAdapter adapter;
    private ProgressDialog loadingDialog;
    private ClipNameDialog actionSheet;
    private ToggleButton deleteToggle;
    protected final Activity activity;
    protected final View rootView;
    private PtzController ptzController;
    private String deviceId;
    

    public PtzQuickLocationView(Activity activity, View rootView, PtzController controller,
            String deviceId) {
        this.activity = activity;
        this.rootView = rootView;
        this.deviceId = deviceId;
        this.ptzController = controller;
        // The Add tile exists only for display; no save path here writes it to the database.
        addItem = new PropertyHolder();
        addItem.setPassword("Add");
        locations.add(addItem);
        initViews();
    }

    private View findView(int id) {
        return rootView.findViewById(id);
    }

    private void initViews() {
        recyclerView = (RecyclerView) findView(R.id.rv_ptz_quick_location);
        adapter = new LocationAdapter();
        
        adapter.setItemClickListener(new ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Tapping the Add tile starts a capture and the name dialog; any other tile moves
                // the camera to its stored position.
                if (position == 0) {
                    captureAndShowDialog();
                } else {
                    moveToLocation(locations.get(position));
                }
            }
        });
        
        recyclerView.setAdapter(adapter);
        // Three tiles per row.
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 3));

        actionSheet = new ClipNameDialog(activity,
                R.style.ActionSheetDialogStyle,
                new ClipNameDialog.OnNameInputListener() {
                    @Override
                    public void onCancel() {
                        actionSheet.dismiss();
                    }

                    @Override
                    public void onSave(String name) {
                        // An empty name shows a toast and leaves the dialog open for another try.
                        if (TextUtils.isEmpty(name)) {
                            SystemUtils.showShortToast(activity,
                                    R.string.schedule_clip_images_empty_et);
                        } else {
                            saveCurrentLocation(name);
                            actionSheet.dismiss();
                        }
                    }
                });
        // Its checked state drives refreshDeleteMode, and removeLocation unchecks it when the last
        // saved entry goes.
        deleteToggle = (ToggleButton) rootView.findViewById(R.id.iv_ptz_quick_location_delete);

    }

    public void refreshDeleteMode() {
        if (adapter != null) {
            adapter.setDeleteMode(deleteToggle.isChecked());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Unchecks the toggle and hides every delete icon, unlike refreshDeleteMode, which follows the
     * toggle's current state.
     */
    public void resetDeleteMode() {
        deleteToggle.setChecked(false);
        adapter.setDeleteMode(false);
        adapter.notifyDataSetChanged();

        if (adapter != null) {
            adapter.reset();
        }
    }


    public void reload() {
        loadLocationsFromDb();
    }

    /**
     * Queries saved locations for deviceId in doInBackground and replaces the grid in
     * onPostExecute; a null result keeps the current entries.
     */
    private void loadLocationsFromDb() {
        new BackgroundTask<Void, Void, List<PropertyHolder>>() {
            @Override
            protected void onPreExecute() {
                if (loadingEnabled) {
                    showLoading(null, activity.getString(R.string.common_loading_msg));
                }
            }

            @Override
            protected List<PropertyHolder> doInBackground(Void... params) {
                Logger.info("DHRefactorPtzQuickLocationView","get ptz list from db start!!!!!");
                return PtzFavoriteHelper.queryBySrcId(
                        activity.getContentResolver(),
                        deviceId);
            }

            @Override
            protected void onPostExecute(List<PropertyHolder> result) {
                if (loadingEnabled) {
                    dismissLoading();
                }
                if (result != null) {
                    adapter.setLocations(result);
                    adapter.notifyDataSetChanged();
                }else {
                    Logger.info("DHRefactorPtzQuickLocationView","result is null");
                }
                Logger.info("DHRefactorPtzQuickLocationView","get ptz list end");

            }
        }.execute();
    }

    /**
     * Starts false, so the loading dialogs guarded by it are skipped.
     */
    private boolean loadingEnabled=false;
    /**
     * Set by captureSnapshot before each capture and read when saving, so a saved location takes
     * the path of the most recent capture.
     */
    private String lastThumbPath="";

    /**
     * The dialog opened here is dismissed in the position callback, which then checks and stores
     * the position.
     */
    private void saveCurrentLocation(final String name) {
        showLoading(null, activity.getString(R.string.common_loading_msg));
        if (ptzController != null) {
            ptzController.requestPosition(new PositionCallback() {
                @Override
                public void onResult(int errorCode, int horizontal, int vertical) {
                    dismissLoading();
                    if (errorCode == 0) {
                        // Coordinates beyond ±1,000,000 are rejected: horizontal 1,000,001 shows
                        // the failure toast and stores nothing.
                        if (horizontal > 1000000 || horizontal < -1000000
                                || vertical > 1000000 || vertical < -1000000) {
                            SystemUtils.showShortToast(activity, R.string.common_fail_et);
                        } else {
                            // The current time in milliseconds serves as both name and key;
                            // deleteLocation later deletes by this name.
                            String id = String.valueOf(System.currentTimeMillis());
                            PropertyHolder entry = new PropertyHolder();
                            entry.setPassword(name);
                            entry.setUrl(lastThumbPath);
                            entry.setHost(deviceId);
                            entry.setName(id);
                            entry.setKey(id);
                            // Mode and port keep the reported horizontal and vertical; type and
                            // count keep getPan and getTilt, which moveToLocation passes to
                            // zoomTo.
                            entry.setMode(horizontal);
                            entry.setPort(vertical);
                            entry.setType(ptzController.getPan());
                            entry.setCount(ptzController.getTilt());
                            insertLocation(entry);
                        }
                    } else {
                        SystemUtils.showShortToast(activity, R.string.common_fail_et);
                    }
                }
            });
        }
    }

    /**
     * Captures and writes the thumbnail in doInBackground, then shows the name dialog in
     * onPostExecute with the scaled bitmap, or null if capture failed.
     */
    private void captureAndShowDialog() {
        new BackgroundTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                return captureSnapshot();
            }

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                showNameDialog(bitmap);
            }
        }.execute();
    }

    /**
     * Returns null when the frame is null or the file cannot be written; on success a JPEG at
     * quality 100 is written to thumbPath and FileUtils.scanFile is called on it.
     */
    private Bitmap captureSnapshot() {
        String thumbPath = buildThumbPath(deviceId);
        lastThumbPath = thumbPath;
        Bitmap raw = ptzController.captureFrame();
        Bitmap scaled = scaleBitmap(raw);
        if (scaled == null) {
            return null;
        }
        try {
            File file = new File(thumbPath);
            BufferedOutputStream bos = new BufferedOutputStream(
                    new FileOutputStream(file));
            scaled.compress(Bitmap.CompressFormat.JPEG, 100, bos);
            try {
                bos.flush();
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        FileUtils.scanFile(thumbPath);
        return scaled;
    }

    /**
     * Scales to 320 pixels wide keeping the aspect ratio, e.g. 1280x720 becomes 320x180 with scale
     * 0.25; a zero width leaves scale at 1. The source bitmap is recycled, so callers must not use
     * it afterwards.
     */
    private Bitmap scaleBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int w = 320;
        float scale = 1.0f;
        if (bitmap.getWidth() > 0) {
            scale = (float) w / bitmap.getWidth();
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        Bitmap result = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
                bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return result;
    }

    /**
     * Saves the entry in doInBackground and appends it to the grid only afterwards, in
     * onPostExecute.
     */
    private void insertLocation(final PropertyHolder entry) {
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                if (loadingEnabled) {
                    showLoading(null, activity.getString(R.string.common_loading_msg));
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                PtzFavoriteHelper.save(activity.getContentResolver(), entry);
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (loadingEnabled) {
                    dismissLoading();
                }
                adapter.addLocation(entry);
                adapter.notifyDataSetChanged();
            }
        }.execute();
    }

    /**
     * Deletes the row whose id matches the entry's name, then removes the entry from the grid and
     * confirms with a toast.
     */
    private void deleteLocation(final PropertyHolder entry) {
        new BackgroundTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                if (loadingEnabled) {
                    showLoading(null, activity.getString(R.string.common_loading_msg));
                }
            }

            @Override
            protected Void doInBackground(Void... params) {
                PtzFavoriteHelper.deleteByPtzId(activity.getContentResolver(),
                        entry.getName());
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                if (loadingEnabled) {
                    dismissLoading();
                }
                adapter.removeLocation(entry);
                adapter.notifyDataSetChanged();
                SystemUtils.showShortToast(activity,
                        R.string.refactor_ptz_delete_quick_location_success);
            }
        }.execute(new Void[]{null, null, null});
    }

    /**
     * Joins the thumbnail directory, the MD5 of the device id followed by the current millisecond
     * time, and ".thumb", so each capture gets a new file name.
     */
    private String buildThumbPath(String cameraId) {
        CharSequence token = HomelinkPaths.getThumbnailDir()
                + Md5Util.md5(cameraId
                        + String.valueOf(System.currentTimeMillis()))
                + ".thumb";
        return token.toString();
    }

    /**
     * Moves to the stored horizontal and vertical, then calls zoomTo with the stored type and
     * count; nothing is sent when there is no controller.
     */
    private void moveToLocation(PropertyHolder entry) {
        if (loadingEnabled) {
            showLoading(null, activity.getString(R.string.common_loading_msg));
        }
        if (ptzController != null) {
            ptzController.moveTo(entry.getMode(), entry.getPort());
            ptzController.zoomTo(entry.getType(), entry.getCount());
        }
    }

    private void showLoading(String title, String message) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Replaces any previous reference in loadingDialog; nothing is shown once the activity is
        // finishing.
        loadingDialog = ProgressDialog.show(activity, title, message, true, true);
        loadingDialog.setIndeterminateDrawable(activity.getResources().getDrawable(
                R.drawable.loading_anim_large));
        loadingDialog.setCancelable(false);
        // The key listener consumes the first Back press and setCancelable(false) blocks
        // cancelling, so the user cannot close the dialog.
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0;
            }
        });
    }

    /**
     * Skipped while the activity finishes; clearing the field makes a second call do nothing.
     */
    private void dismissLoading() {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    private void showNameDialog(Bitmap bitmap) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        actionSheet.show();
        DisplayMetrics metrics = new DisplayMetrics();
        activity.getWindow()
                .getWindowManager()
                .getDefaultDisplay()
                .getMetrics(metrics);
        WindowManager.LayoutParams params = actionSheet.getWindow().getAttributes();
        // The dialog takes four fifths of the screen width, e.g. 864 pixels on a 1080-pixel
        // screen.
        params.width = (metrics.widthPixels * 4 / 5);
        actionSheet.getWindow().setGravity(Gravity.CENTER);
        actionSheet.getWindow().setAttributes(params);
        actionSheet.setCancelable(false);
        // Shows the new thumbnail, which may be null, and clears the previous name input.
        actionSheet.setThumbnail(bitmap);
        actionSheet.clearInput();
    }
}
