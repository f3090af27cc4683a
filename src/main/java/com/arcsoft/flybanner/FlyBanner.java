/*
 * A looping banner built on ViewPager and configured through Builder. The builder stores the
 * items, placeholder, indicator and activity lifecycle, and build() calls init(). init() installs
 * the adapter, selects pager item 1 (the first real item), fills the indicator and binds auto-play
 * to the lifecycle. Pager positions include one padding page at each end. The page listener maps
 * positions to list indexes for the outside listener and indicator, and when scrolling settles on
 * a padding page it jumps without animation to the matching real page. Auto-play ticks advance the
 * pager, and touches pause auto-play until the finger lifts.
 */
package com.arcsoft.flybanner;

import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;

import com.arcsoft.flybanner.pager.BannerItem;
import com.arcsoft.flybanner.pager.BannerPageListener;
import com.arcsoft.flybanner.pager.BannerPager;

import java.lang.reflect.Field;
import java.util.List;

import tosee.tocoding.com.en.R;

/**
 * 轮播控件
 */
public class FlyBanner<T extends BannerItem> extends ViewPager implements BannerPager {
    private float radius;
    private int placeholder;
    private int currentPosition;
    private int pageMargin;
    private BannerPagerAdapter adapter;
    private BannerPageListener outSidePageChangeListener;
    private List<T> datas;
    private FlyIndicator indicator;
    private AutoPlayController autoPlayer;
    private Lifecycle lifecycle;

    public FlyBanner(Context context) {
        this(context, null);
    }

    public FlyBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.FlyBanner);
        radius = ta.getDimension(R.styleable.FlyBanner_radius, 0);
        pageMargin = (int) ta.getDimension(R.styleable.FlyBanner_pageMargin, 0);
        // A scrollDuration of 0 keeps ViewPager's own scroller and timing.
        int duration = ta.getInteger(R.styleable.FlyBanner_scrollDuration, 0);
        ta.recycle();
        setScrollDuration(duration);
        // The controller is created here so it exists before Builder.setItems calls setEnabled and
        // before any touch reaches dispatchTouchEvent.
        autoPlayer = new AutoPlayController(this);

        disableOverScroll();
    }


    /**
     * 设置滚动时间
     */
    private void setScrollDuration(int duration) {
        if (duration == 0) {
            return;
        }
        // Quintic ease-out: the result is (t-1)^5 + 1, so 0 gives 0, 0.5 gives 0.96875 and 1 gives
        // 1.
        Interpolator sInterpolator = t -> {
            t -= 1.0f;
            return t * t * t * t * t + 1.0f;
        };

        try {
            // Reflection replaces ViewPager's private mScroller. If the lookup or assignment
            // throws, the stack trace is printed and the default scroller stays.
            Field mField = ViewPager.class.getDeclaredField("mScroller");
            mField.setAccessible(true);
            DurationScroller mScroller = new DurationScroller(getContext(), sInterpolator);
            mField.set(this, mScroller);
            mScroller.setDuration(duration);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 开启自动播放
     */
    public void startAutoPlay() {
        if (autoPlayer != null) {
            autoPlayer.start();
        }
    }

    /**
     * 停止自动播放
     */
    public void stopAutoPlay() {
        if (autoPlayer != null) {
            autoPlayer.stop();
        }
    }


    private void disableOverScroll() {
        setOverScrollMode(View.OVER_SCROLL_NEVER);
    }

    public Builder builder() {
        return new Builder(this);
    }

    private void setAutoPlayPause(android.support.v4.app.FragmentActivity activity) {
        if(activity != null){
            lifecycle = activity.getLifecycle();
        }
    }

    /**
     * set Fragment
     */
    private void setAutoPlayPause(Fragment fragment) {
        if(fragment != null){
            lifecycle = fragment.getLifecycle();
        }
    }



    private void setDatas(List<T> data) {
        if (data == null) {
            return;
        }
        datas = data;
        // Auto-play is disabled for a single item because there is no other page to move to.
        autoPlayer.setEnabled(1 != datas.size());
    }

    private void setIndicator(FlyIndicator indicator) {
        this.indicator = indicator;
    }


    private void setPlaceholder(int placeholder) {
        this.placeholder = placeholder;
    }


    private void init() {
        //init adapter
        setupPager();
        //initIndicator
        initIndicator();
        //注册activity生命周期
        if(lifecycle != null){
            // LifeHolder starts auto-play on resume, stops it on stop and releases it on destroy.
            new LifeHolder().bind(lifecycle,autoPlayer);
        }
    }

    /**
     * 初始化指示器
     */
    private void initIndicator() {

        // Dots are added only for more than one item. Dot 0 matches the initial pager item 1.
        if (indicator != null && datas != null && datas.size() > 1) {
            indicator.addItems(datas.size());
            indicator.setSelect(0);
        }
    }

    @Override
    public void setPageMargin(int marginPixels) {
        // Turning off clipping on this view and its parent lets neighbouring pages draw into the
        // margin. A parent ViewGroup must exist when this is called.
        setClipChildren(false);
        ((ViewGroup) getParent()).setClipChildren(false);
        super.setPageMargin(marginPixels);
    }

    private void setupPager() {

        if (pageMargin != 0) {
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // After the first layout, this shrinks the pager by half the page margin on
                    // each side and then unregisters itself, so it runs once.
                    MarginLayoutParams params = (MarginLayoutParams) getLayoutParams();
                    if (params != null) {
                        params.leftMargin = pageMargin / 2;
                        params.rightMargin = pageMargin / 2;
                        requestLayout();
                    }
                    if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }


                }
            });
            setPageMargin(pageMargin);
        }

        // One page on each side of the current page stays instantiated.
        setOffscreenPageLimit(1);
        adapter = new BannerPagerAdapter(this, datas, radius, placeholder);
        setAdapter(adapter);
        addOnPageChangeListener(pageListener);

        // Item 1 is list index 0, because position 0 is the padding copy of the last item.
        setCurrentItem(1, false);
        if (autoPlayer.isEnabled()){
            autoPlayer.start();
        }

    }

    /**
     * Holds the last position passed to updatePage during the current scroll. It is reset to -1
     * once the scroll settles.
     */
    private int lastPage;
    private OnPageChangeListener pageListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            if (outSidePageChangeListener != null) {
                outSidePageChangeListener.onPageScrolled(toRealPosition(position), positionOffset, positionOffsetPixels);
            }

            //still Loop
            if (adapter != null && adapter.isLoopable()) {
                // The reported position is the left page of the pair. When it equals the current
                // item the drag is moving forward, so the page coming in is position + 1.
                if (getCurrentItem() == position) {
                    position++; //when loop
                }
                //when pageSelected
                if (position != lastPage) {
                    Log.i("FlyPageAdapter", ">>>>>>>>>updatePage:" + position);
                    lastPage = position;
                    adapter.updatePage(lastPage);
                }

                // Zero offset means the pager has settled on a page, so the next scroll refreshes
                // its target again.
                if (positionOffsetPixels == 0) {
                    lastPage = -1;
                }

            }

        }

        @Override
        public void onPageSelected(int position) {
            // This stores the raw pager position, not a list index, and auto-play advances from
            // it. Positions are always below size + 2, so the modulo leaves them unchanged.
            currentPosition = position % (datas.size() + 2);


            if (outSidePageChangeListener != null) {
                outSidePageChangeListener.onPageSelected(toRealPosition(position));
            }

            if (indicator != null) {
                indicator.setSelect(toRealPosition(position));
            }

            //select 2 items loop
            if (datas.size() == 2) {
                updateLoopPosition(1);
            }

        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == SCROLL_STATE_IDLE) {
                int position = getCurrentItem();
                // For two or more items, count is the number of real items. With 3 items the
                // adapter count is 5, so settling on 0 jumps to 3 and settling on 4 jumps to 1,
                // without animation, since both pages show the same item.
                int count = adapter.getCount() - 2;
                if (position == 0) {
                    setCurrentItem(count, false);
                    if (adapter.isLoopable()) {
                        adapter.updatePage(count);
                    }
                    Log.i("FlyPageAdapter", ">>>>>>>>>onPageScrollStateChanged:" + state + " ,page:" + getCurrentItem());
                } else if (position == count + 1) {
                    Log.i("FlyPageAdapter", ">>>>>>>>>before current:" + getCurrentItem()+" ,real:"+toRealPosition(getCurrentItem()));

                    setCurrentItem(1, false);
                    if (adapter.isLoopable()) {
                        adapter.updatePage(1);
                    }

                    Log.i("FlyPageAdapter", ">>>>>>>>>after current:" + getCurrentItem()+" ,real:"+toRealPosition(getCurrentItem()));

                }

            }

            if (outSidePageChangeListener != null) {
                outSidePageChangeListener.onPageScrollStateChanged(state);
            }

        }
    };

    /**
     * Refreshes pages for a list index in looping lists. Index 0 also refreshes the last padding
     * page, the last index also refreshes padding page 0, and position + 1 is the pager position
     * of the index itself.
     */
    public void updateLoopPosition(int position) {

        if (position == 0) {
            adapter.updatePage(adapter.getCount() - 1);
        } else if (datas.size() - 1 == position) {
            adapter.updatePage(0);
        }
        adapter.updatePage(position + 1);
    }


    /**
     * 此为兼容性的功能,如果需要添加监听事件,请通过{@link BannerPageListener} 添加监听事件
     */
    @Deprecated
    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {
        super.addOnPageChangeListener(listener);
    }

    public void setOutSidePageChangeListener(BannerPageListener pageListener) {
        this.outSidePageChangeListener = pageListener;
    }

    public BannerPageListener getOutSidePageChangeListener() {
        return outSidePageChangeListener;
    }


    /**
     * Java's % keeps the sign, so -1 is wrapped. With 3 items: 0→2, 1→0, 3→2, 4→0.
     */
    public int toRealPosition(int position) {
        int realPosition = (position - 1) % datas.size();
        if (realPosition < 0)
            realPosition += datas.size();
        return realPosition;
    }

    @Override
    public int getCurrentPage() {
        return currentPosition;
    }

    @Override
    public int getCurrentPageShowTime() {
        // The show time is the on-screen item's getPosition() value. AutoPlayController treats 0
        // as 5000 ms.
        return datas.get(toRealPosition(getCurrentItem())).getPosition();
    }

    @Override
    public void setCurrentPage(int page) {
        // Animated change, used by auto-play ticks.
        setCurrentItem(page);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only when auto-play is enabled: finger down pauses it, and up, cancel or outside resumes
        // it. The event is always passed on to ViewPager.
        if (autoPlayer.isEnabled()) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    autoPlayer.stop();
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_OUTSIDE:
                    autoPlayer.start();
                    break;

            }
        }

        return super.dispatchTouchEvent(ev);

    }


    /**
     * Setters only store configuration on the banner. build() runs init(), which reads the items,
     * so setItems must be called before build().
     */
    public class Builder {
        private FlyBanner<T> banner;

        Builder(FlyBanner<T> banner) {
            this.banner = banner;
        }

        public Builder setItems(List<T> data) {
            banner.setDatas(data);
            return this;
        }

        public Builder setPlaceholder(int placeholder) {
            banner.setPlaceholder(placeholder);
            return this;
        }

        public Builder setIndicator(FlyIndicator indicator) {
            banner.setIndicator(indicator);
            return this;
        }

        public Builder setActivity(android.support.v4.app.FragmentActivity activity) {
            banner.setAutoPlayPause(activity);
            return this;
        }

        public void build() {
            banner.init();
        }

    }


}
