/*
 * Runs a bottom sheet that shows grouped advertisement banners over a device list. On construction
 * it loads ad groups from AdsManager, sorts each group and then the groups themselves, binds them
 * to a RecyclerView adapter, and hides the sheet when there are no groups. The sheet's height is
 * copied from the parent view's first non-zero layout. Sheet state callbacks swap the open and
 * closed top icons, change the background and report to the host listener, so setHostListener must
 * be called before the sheet first changes state. The flag collapseOnShow lets an ad click make
 * the next collapse call do nothing.
 */
package com.arcsoft.privarex.dhmain2.devicelist.banner;

import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.adapter.BaseRecyclerAdapter;
import com.arcsoft.privarex.dhmain2.ads.AdsManager;
import com.arcsoft.closeli.dhmain2.devicelist.banner.adapter.BannerAdapter;
import com.arcsoft.closeli.dhmain2.devicelist.banner.model.BannerGroup;
import com.arcsoft.closeli.dhmain2.main.WebViewListener;
import com.arcsoft.privarex.stats.MtaStatisticUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import tosee.tocoding.com.en.R;

public class BottomSheetBannerPresenter implements BannerAdapter.OnAdClickListener {
    private View sheetView;
    private View parentView;

    private BottomSheetBehavior sheetBehavior;
    private ArrayList<BannerGroup> banners;
    private RecyclerView bannerList;

    public void setHostListener(WebViewListener hostListener) {
        this.hostListener = hostListener;
    }

    private WebViewListener hostListener;

    /**
     * Zero means the parent has not yet laid out with a real height, so the layout listener keeps
     * trying until it has one.
     */
    private int bannerHeight = 0;
    private BannerAdapter adapter;

    /**
     * Order matters: loadBanners fills the list before the adapter is built, and setupBottomSheet
     * creates sheetBehavior before updateVisibility calls setState on it.
     */
    public BottomSheetBannerPresenter(View sheetView, View parentView) {
        this.sheetView = sheetView;
        this.parentView = parentView;
        bannerList = (RecyclerView) this.sheetView.findViewById(R.id.bottom_sheet_banner_list);
        banners = new ArrayList<>();
        loadBanners();
        setupBottomSheet();
        setupBannerList();
    }

    /**
     * The argument is used as the peek height in pixels. It is ignored when the sheet is hidden or
     * was never set up.
     */
    public void setOffset(int state) {
        if (sheetBehavior == null || sheetView.getVisibility() != View.VISIBLE) {
            return;
        }
        sheetBehavior.setPeekHeight(state);
    }

    private void setupBottomSheet() {
        sheetBehavior = BottomSheetBehavior.from(sheetView);
        parentView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int i, int i1, int i2, int i3, int i4, int i5, int i6, int i7) {
                if (bannerHeight == 0) {
                    // i1 and i3 are the new top and bottom, so a parent spanning 100 to 1900 gives
                    // a sheet 1800 pixels tall, the parent's full height.
                    bannerHeight = i3 - i1;
                    ViewGroup.LayoutParams layoutParams = sheetView.getLayoutParams();
                    layoutParams.height = bannerHeight;
                    sheetView.setLayoutParams(layoutParams);
                }
            }
        });
        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View bottomSheet, int newState) {
                // Every state first shows the opened icon, an opaque background and a true result.
                // Only the expanded and collapsed cases below change this.
                updateTopIcons(true);
                bottomSheet.setBackgroundResource(R.drawable.device_list_bottom_sheet_bg);
                hostListener.onResult(true);

                String state = "null";
                switch (newState) {
                    // The numbers 1 to 5 are BottomSheetBehavior's dragging, settling, expanded,
                    // collapsed and hidden states, as the logged names show.
                    case 1: {
                        state = "STATE_DRAGGING";
                    } break;
                    case 2: {
                        state = "STATE_SETTLING";
                    } break;
                    case 3: {
                        state = "STATE_EXPANDED";
                        // On expand the host gets true and then false within the same callback.
                        hostListener.onResult(false);
                    } break;
                    case 4: {
                        state = "STATE_COLLAPSED";
                        // A collapsed sheet goes back to the closed icon with a transparent
                        // background, the same look updateVisibility sets up.
                        updateTopIcons(false);
                        bottomSheet.setBackgroundColor(IPCamApplication.getAppContext().getResources().getColor(R.color.transparent));
                    } break;
                    case 5: {
                        state = "STATE_HIDDEN";
                    } break;
                }
                Logger.debug("BottomSheetBannerPresenter", "BottomSheet state: " + state);
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {
            }
        });

        sheetView.findViewById(R.id.bottom_sheet_top_icon_closed).setOnClickListener(view -> {
            // expanded
            sheetBehavior.setState(3);
        });

        sheetView.findViewById(R.id.bottom_sheet_top_icon_opened).setOnClickListener(view -> {
            // collapsed
            sheetBehavior.setState(4);
        });
    }

    private void setupBannerList() {
        adapter = new BannerAdapter<>(sheetView.getContext(), banners);
        adapter.setOnAdClickListener(this);
        bannerList.setAdapter(adapter);
        updateVisibility();
    }

    private void loadBanners() {
        List<List<GetBootStrapAdvertResult.AdsBean>> adGroups = AdsManager.getInstance().getAdGroups(29);
        for (List<GetBootStrapAdvertResult.AdsBean> adGroup : adGroups) {
            // adGroup may not be sorted
            Collections.sort(adGroup, new Comparator<GetBootStrapAdvertResult.AdsBean>() {
                @Override
                public int compare(GetBootStrapAdvertResult.AdsBean adsBean, GetBootStrapAdvertResult.AdsBean adsBean2) {
                    return adsBean.getPriority() - adsBean2.getPriority();
                }
            });

            // mta 展示上报
            MtaStatisticUtils.reportEvent("Activity_"+adGroup.get(0).getType(), "Show");

            BannerGroup group = new BannerGroup(adGroup);
            banners.add(group);
        }
        // Groups are ordered by BannerGroup's own comparison.
        Collections.sort(banners);
    }

    private void updateVisibility() {
        // With no banners the sheet is hidden, so setOffset, collapse and expand all do
        // nothing.
        if (banners.size() == 0) {
            sheetView.setVisibility(View.GONE);
        }
        else {
            sheetView.setVisibility(View.VISIBLE);
            // collapsed
            sheetBehavior.setState(4);
            sheetView.setBackgroundColor(IPCamApplication.getAppContext().getResources().getColor(R.color.transparent));
            // When the device list uses a BaseRecyclerAdapter, it gets a 30 dp bottom margin,
            // converted to pixels for the device's screen density. Other adapter types are left as
            // they are.
            RecyclerView deviceList = (RecyclerView) parentView.findViewById(R.id.main_dslv_camera_list);
            RecyclerView.Adapter adapter = deviceList.getAdapter();
            if (adapter instanceof BaseRecyclerAdapter) {
                ((BaseRecyclerAdapter) adapter).setBottomMargin(SystemUtils.dpToPx(sheetView.getContext(), 30.0F));
            }
        }
    }

    public void refreshAds() {
        // Clears both the local list and the adapter before reloading, so groups are not
        // duplicated. The reloaded list is then passed back to the adapter.
        banners.clear();
        adapter.clearItems();
        loadBanners();
        adapter.addItems(banners);
        updateVisibility();
    }

    private void updateTopIcons(boolean isOpenedIconVisible) {
        if (isOpenedIconVisible) {
            sheetView.findViewById(R.id.bottom_sheet_top_icon_closed).setVisibility(View.GONE);
            sheetView.findViewById(R.id.bottom_sheet_top_icon_opened).setVisibility(View.VISIBLE);
        }
        else {
            sheetView.findViewById(R.id.bottom_sheet_top_icon_closed).setVisibility(View.VISIBLE);
            sheetView.findViewById(R.id.bottom_sheet_top_icon_opened).setVisibility(View.GONE);
        }
    }

    /**
     * An ad click sets this to false, so the next collapse leaves the sheet where it is.
     */
    private boolean collapseOnShow = true;

    public void collapse() {
        if (sheetBehavior != null && sheetView.getVisibility() == View.VISIBLE && collapseOnShow) {
            // collapsed
            sheetBehavior.setState(4);
        }
        // Resetting here without condition means one click skips only a single collapse.
        collapseOnShow = true;
    }

    @Override
    public void onAdClick(GetBootStrapAdvertResult.AdsBean ads) {
        collapseOnShow = false;
        MtaStatisticUtils.reportEvent("Activity_" + ads.getType(), "click");
    }


    /**
     * Unlike collapse, expand ignores the click flag.
     */
    public void expand() {
        if (sheetBehavior != null && sheetView.getVisibility() == View.VISIBLE) {
            // expanded
            sheetBehavior.setState(3);
        }
    }
}
