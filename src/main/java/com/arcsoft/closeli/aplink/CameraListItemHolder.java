/*
 * Builds and fills one list row for an access-point camera: a name shortened by display width, a
 * placeholder image, then the cached thumbnail if there is one. createView must run before
 * bindData, because bindData uses the context and views it sets. The more button reports the most
 * recently bound device to the listener.
 */
package com.arcsoft.closeli.aplink;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.privarex.adapter.ItemViewHolder;
import com.arcsoft.closeli.dhmain2.devicelist.item.CameraApDeviceItem;
import com.arcsoft.privarex.thumbnail.ThumbnailManager;

import tosee.tocoding.com.en.R;

public class CameraListItemHolder implements ItemViewHolder<CameraApDeviceItem> {
    protected ImageView thumbView;
    protected Context context;
    protected TextView nameView;
    protected ImageView moreView;
    private OnMoreClickListener moreListener;
    /**
     * Replaced by each bindData call, so a reused row reports its current item when the more
     * button is tapped.
     */
    private CameraApDeviceItem device;

    public CameraListItemHolder() {

    }

    @Override
    public View createView(ViewGroup parent, int viewType) {
        context = parent.getContext();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dh_camera_list_item_large_new_ap, parent, false);
        thumbView = view.findViewById(R.id.camera_item_iv_thumbail);
        nameView = view.findViewById(R.id.camera_item_tv_camera_name);

        moreView = view.findViewById(R.id.camera_item_more);
        // Does nothing when no listener has been set.
        moreView.setOnClickListener(v -> {
            if (moreListener != null) {
                moreListener.onMoreClick(device);
            }
        });
        return view;
    }

    public void setMoreListener(OnMoreClickListener moreListener) {
        this.moreListener = moreListener;
    }

    @Override
    public void bindData(int position, CameraApDeviceItem item) {
        device = item;

        nameView.setText(truncateName(item.getName()));
        // The placeholder is set first, so a reused row does not keep the previous camera's image
        // when no thumbnail is cached.
        thumbView.setImageResource(getPlaceholderResId());
        thumbView.setBackgroundColor(context.getResources().getColor(R.color.transparent));

        loadThumbnail(thumbView, item.getSrcId(), item.isFishEyeCamera());
    }

    /**
     * Counts characters in the range 0x4e00–0x9fcc as 2 units and all others as 1, and stops with
     * "..." once the total would pass 12. For example, 13 Latin letters give the first 12 plus
     * "...", and 7 such characters give 6 plus "...". Null or empty names give an empty string.
     */
    private String truncateName(String name) {
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        int len = name.length();
        int n = 0; // 12 english letters = 6 Chinese words
        char ch = 0;
        for (int i = 0; i < len; i += 1) {
            ch = name.charAt(i);
            if (ch >= 0x4e00 && ch <= 0x9fcc) { // Chinese character
                n += 2;
            } else {
                n += 1;
            }
            if (n > 12) {
                builder.append("...");
                break;
            }

            builder.append(ch);
        }

        return builder.toString();
    }

    private void applyBitmap(ImageView view, Bitmap bitmap, ImageView.ScaleType scaleType) {
        // The background is transparent when there is no bitmap or the bitmap is exactly 16:9
        // (width × 9 == height × 16, such as 1280×720); otherwise it is black.
        view.setBackgroundColor(context.getResources().getColor(
                (bitmap == null || bitmap.getWidth() * 9 == bitmap.getHeight() * 16) ? R.color.transparent
                        : R.color.clr_black));
        view.setImageBitmap(bitmap);
        view.setScaleType(scaleType);
    }

    /**
     * Fish-eye images use FIT_CENTER to keep their aspect ratio, and others are stretched with
     * FIT_XY; with nothing cached, the placeholder stays.
     */
    private void loadThumbnail(ImageView view, String sn, boolean isFishEyeCamera) {
        Bitmap bitmap = ThumbnailManager.getInstance().getBitmap(sn);
        if (bitmap != null) {
            if (isFishEyeCamera) {
                applyBitmap(view, bitmap, ImageView.ScaleType.FIT_CENTER);
            } else {
                applyBitmap(view, bitmap, ImageView.ScaleType.FIT_XY);
            }
        }
    }

    /**
     * Protected so subclasses can supply a different placeholder.
     */
    protected int getPlaceholderResId() {
        return R.drawable.equipment_defaultimg_n;
    }

    public interface OnMoreClickListener {
        void onMoreClick(CameraApDeviceItem device);
    }
}
