/*
 * Supplies the banner ViewPager's pages from a list of items and pads the list with two extra
 * positions so the pager can wrap from the last item to the first. Each position's view is built
 * once and cached by position. Type-1 items get a frame that hosts the item's own view, and other
 * items get an image that Glide loads from the item's title. Pager positions become list indexes
 * through the banner's toRealPosition. A tag on each page records whether the pager currently has
 * it attached, and updatePage checks that tag before re-hosting an item view.
 */
package com.arcsoft.flybanner;

import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.arcsoft.flybanner.pager.BannerItem;
import com.arcsoft.flybanner.widget.RotateFrameLayout;
import com.arcsoft.flybanner.widget.RotateImageView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

import tosee.tocoding.com.en.R;

public class BannerPagerAdapter<T extends BannerItem> extends PagerAdapter {
    private FlyBanner banner;
    private List<T> datas;
    private float radius;
    private int placeholder;
    /**
     * Views are keyed by pager position and never removed, so revisiting a position reuses its
     * view.
     */
    private SparseArray<View> views = new SparseArray<>();

    BannerPagerAdapter(FlyBanner bannerPager, List<T> datas, float radius, int placeholder) {
        super();
        this.banner = bannerPager;
        this.datas = datas;
        this.radius = radius;
        this.placeholder = placeholder;
    }




    @Override
    public int getCount() {
        // A single item gets no padding. Otherwise the count is size + 2, e.g. 3 items give 5
        // positions, where position 0 mirrors item 2 and position 4 mirrors item 0.
        if (1 == datas.size()) {
            return 1;
        }
        return datas.size() + 2;
    }



    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        Log.i("FlyPageAdapter", "instantiateItem:" + position);

        // A cached view is reused here, and bindContent re-attaches the item's view to it.
        View layout = views.get(position);
        if (layout == null) {
            Log.i("FlyPageAdapter", ">>createNewItemView:" + position);
            layout = createView(position);
            views.put(position, layout);
        } else {
            bindContent(layout, position);
        }
        layout.setTag(R.id.tag_key_fly, "instantiateItem");
        // Each page is added with wrap-content size and 100px left and right margins.
        ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = 100;
        params.rightMargin = 100;
        container.addView(layout, params);

        return layout;
    }

    /**
     * True for a 2-item list, and also for an empty one, whose count is 2. With 2 items, positions
     * 1 and 3 both map to item 0 and positions 0 and 2 both map to item 1, so one item view is
     * shared by two frames.
     */
    boolean isLoopable() {
        return datas.size() < 3 && 1 != getCount();
    }


    private void bindContent(View view, int position) {
        // For looping lists the item view is not bound here. updatePage moves it into the visible
        // frame on demand.
        if (isLoopable()) {
            return;
        }
        if (view instanceof RotateFrameLayout) {
            ViewGroup group = (ViewGroup) view;
            View itemView = datas.get(banner.toRealPosition(position)).getView();
            if (itemView != null) {
                // A View can have only one parent, so the item view is detached from its current
                // host first. removeAllViews empties that whole host.
                if (itemView.getParent() != null) {
                    ((ViewGroup) itemView.getParent()).removeAllViews();
                    Log.i("FlyPageAdapter", ">>>>removeAllViews checkAdd:" + position);
                }

                // setBackground exists from API 16 and older versions use setBackgroundDrawable.
                // Clearing it removes the placeholder once real content is shown.
                if (Build.VERSION.SDK_INT >= 16) {
                    group.setBackground(null);
                } else {
                    group.setBackgroundDrawable(null);
                }


                group.addView(itemView);

            }
        }

    }




    /**
     * Moves the item's view into the frame at this pager position if that frame is empty. The
     * banner's scroll and selection listeners call this for looping lists.
     */
    void updatePage(int position) {
        Log.i("FlyPageAdapter", "updatePage:" + position);
        View layout = views.get(position);
        // Non-looping lists continue only when the frame exists and is still attached (tag set).
        // Looping lists skip this check, and a null layout then fails the instanceof test below.
        if (!isLoopable() && (layout == null || layout.getTag(R.id.tag_key_fly) == null)) {
            return;
        }

        if (layout instanceof RotateFrameLayout) {
            ViewGroup group = (ViewGroup) layout;
            // Only an empty frame is filled, so a frame that already holds its view is left
            // unchanged.
            if (group.getChildCount() == 0) {
                View itemView = datas.get(banner.toRealPosition(position)).getView();
                if (itemView != null) {
                    if (itemView.getParent() != null) {
                        ((ViewGroup) itemView.getParent()).removeAllViews();
                        Log.i("FlyPageAdapter", ">>>>removeAllViews:" + position);
                    }

                    if (Build.VERSION.SDK_INT >= 16) {
                        group.setBackground(null);
                    } else {
                        group.setBackgroundDrawable(null);
                    }


                    group.addView(itemView);

                }


            }
        }

    }


    private View createView(int position) {
        BannerItem data = datas.get(banner.toRealPosition(position));
        View layout;
        // Type 1 yields a frame with the placeholder background. Any other type yields a cropped
        // image view.
        if (1 == data.getType()) {
            layout = new RotateFrameLayout(banner.getContext(), radius);
            layout.setBackgroundResource(placeholder);

            bindContent(layout, position);

        } else {
            RotateImageView imageView = new RotateImageView(banner.getContext(), radius);
            // A click reports the item's list index through onBannerPageChanged, not through a
            // page change.
            imageView.setOnClickListener(v -> {
                if (banner.getOutSidePageChangeListener() != null) {
                    banner.getOutSidePageChangeListener().onBannerPageChanged(banner.toRealPosition(position));
                }
            });
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The image URL comes from getTitle(), and the placeholder is shown both while loading
            // and on error.
            Glide.with(banner.getContext()).load(data.getTitle()).apply(new RequestOptions().placeholder(placeholder).error(placeholder)).into(imageView);

            layout = imageView;
        }
        return layout;
    }



    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // This only detaches the view. It stays cached for reuse, and clearing the tag marks the
        // frame as unattached for updatePage.
        container.removeView((View) object);
        if (object instanceof RotateFrameLayout) {
            ((RotateFrameLayout) object).setTag(R.id.tag_key_fly, null);
        }
        Log.i("FlyPageAdapter", "destroyItem:" + position);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page object is its own view.
        return view == object;
    }

}
