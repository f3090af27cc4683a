/*
 * Builds a personal account page: the account name, a top ad banner, a daily sign-in state, a
 * header row of shortcut items, a capped list of third-party services and a list of fixed menu
 * entries. AppConfigManager supplies the cached page config and a timestamp. buildItems turns that
 * config into three ClusterItem lists, and refreshViews with the fill methods inflates one row per
 * item. Local broadcasts can show an upgrade dot, reload the banner, or rebuild everything after
 * new config arrives. refreshAdvert asks for that config, and the same broadcast or refreshAdvert
 * itself stops the pull-to-refresh spinner.
 */
package com.arcsoft.closeli.dhmain2.config;

import com.arcsoft.privarex.dhmain2.config.AppConfigManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.cloudalbum.ui.CloudAlbumActivity;
import com.arcsoft.privarex.dhmain2.ContentActivity;
import com.arcsoft.privarex.dhmain2.ads.AdsManager;
import com.arcsoft.privarex.dhmain2.data.model.ClusterItem;
import com.arcsoft.privarex.stats.MtaStatisticUtils;
import com.arcsoft.privarex.update.UpdateManager;
import com.arcsoft.closeli.utils.AdvertJumpUtil;
import com.arcsoft.privarex.utils.DisplayUtils;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.closeli.utils.WebIntentFactory;
import com.squareup.picasso.Picasso;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;
import com.v2.clhttpclient.api.model.GetScoreListResultInfo;
import com.v2.clhttpclient.api.model.ListByLocaleInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Properties;

import tosee.tocoding.com.en.R;

/**
 * Pull-to-refresh only asks refreshAdvert for new config; the views are rebuilt later, when the
 * ".UPDATE_MY_PERSON" broadcast arrives.
 */
public class PersonSettingFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private ImageView topBanner;
    private LinearLayout scoreView;
    /**
     * These three lists are recreated by every buildItems call and read by the fill methods, so
     * buildItems must run before refreshViews.
     */
    private List<ClusterItem> topBannerItems;
    private List<ClusterItem> thirdServiceItems;
    private List<ClusterItem> bodyItems;
    /**
     * Holds the dot view of the last highlighted row that addItems inflated; it stays null until
     * such a row exists.
     */
    private ImageView upgradeDot;
    private LinearLayout headerItemView;
    private LinearLayout servicesView;
    private LinearLayout mainView;
    private TextView networkTips;
    private LayoutInflater inflater;
    private SwipeRefreshLayout refreshLayout;
    private NestedScrollView scrollView;
    private View layTop;
    private ListByLocaleInfo userInfo;
    /**
     * Holds the value of getMinePageTime taken when userInfo was last read; -1 means the config
     * has not been read yet.
     */
    private long lastUserId = -1;
    /**
     * Gate for the popup ad: set true on resume and when the page is hidden, false on pause and
     * once a popup is shown, so one visible stretch shows at most one popup.
     */
    private boolean advertVisible = true;
    /**
     * Registered in onCreateView and unregistered in onDestroyView, so updates only reach the
     * fragment while its view exists.
     */
    private BroadcastReceiver userChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The first and third actions must match exactly, while the banner action is compared
            // ignoring case.
            if (".ClientAvailable".equals(intent.getAction())) {
                if (UpdateManager.getCompatibilityResult() != null && upgradeDot != null) {
                    upgradeDot.setVisibility(View.VISIBLE);
                }
            } else if (".UPDATE_MINE_TOP_BANNER".equalsIgnoreCase(intent.getAction())){

                // topBanner is null until bindViews has run, so an early broadcast is ignored.
                if (topBanner != null){
                    loadTopBanner();
                }
            } else if (".UPDATE_MY_PERSON".equals(intent.getAction())) {
                // The spinner stops on every update, even when the check below skips the rebuild.
                if (refreshLayout != null){
                    refreshLayout.setRefreshing(false);
                }
                // Skips the rebuild when the config timestamp has not moved: with lastUserId 1700
                // and getMinePageTime still 1700 it returns. A value of 0 or -1 always rebuilds.
                if (lastUserId > 0 && lastUserId == AppConfigManager.getInstance().getMinePageTime()){
                    return;
                }
                userInfo = AppConfigManager.getInstance().getMinePageInfo();
                lastUserId = AppConfigManager.getInstance().getMinePageTime();
                // Rebuilds in order: lists from the new config, then the rows, then the footer,
                // which depends on the new content height.
                buildItems();
                refreshViews();
                checkNoMoreFooter();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        this.inflater = inflater;
        View view = inflater.inflate(R.layout.fragment_person_setting, container, false);
        IntentFilter filter = new IntentFilter();
        filter.addAction(".ClientAvailable");
        filter.addAction(".UPDATE_MY_PERSON");
        filter.addAction(".UPDATE_MINE_TOP_BANNER");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(userChangeReceiver, filter);

        // The config is read before refreshAdvert so the items can be built at once from cached
        // data. refreshLayout is still null here, so refreshAdvert's spinner branch does nothing.
        userInfo = AppConfigManager.getInstance().getMinePageInfo();
        lastUserId = AppConfigManager.getInstance().getMinePageTime();
        refreshAdvert();
        // buildItems has to precede refreshViews, and bindViews has to precede it too, because the
        // fill methods use both the lists and the container views.
        buildItems();
        bindViews(view);
        refreshViews();
        return view;
    }

    private void bindViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setColorSchemeResources(R.color.app_base, R.color.theme_icon_red, R.color.theme_icon_tip, R.color.theme_icon_sub);//设置刷新进度条颜色
        refreshLayout.setOnRefreshListener(this);
        scrollView = (NestedScrollView)view.findViewById(R.id.scrollView);
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (getView() == null) return;
                // Integer division happens before the cast, so a 301 px header_tool_view gives
                // height 150.
                float height = (float) ((getView().findViewById(R.id.header_tool_view).getHeight()) / 2);
                // Alpha climbs linearly until scrollY reaches height / 2, a quarter of the header.
                // With height 150 the threshold is 75: scrollY 30 gives 0.4, and 75 or more gives
                // 1.
                float a = (float) scrollY >= height / 2.0f ? 1.0f : (float) scrollY / (height * 0.5f);
                if (layTop != null){
                    layTop.setAlpha(a);
                }
            }
        });

        // The avatar, the account name and the settings entry all open content type 4, which also
        // reports the account event.
        view.findViewById(R.id.ico_me_avatar).setOnClickListener((view1)-> openContent(4));
        ((TextView)view.findViewById(R.id.header_account)).setText(CloudManager.getInstance().getAccount());
        view.findViewById(R.id.header_account).setOnClickListener((view1)->openContent(4));
        view.findViewById(R.id.account_settings).setOnClickListener((view1)->openContent(4));

        // The small avatar and the title account react only once the top bar is more than half
        // opaque, so taps on the faded bar do nothing.
        view.findViewById(R.id.ico_me_smallavatar).setOnClickListener((view1)->{
            if (layTop.getAlpha() > 0.5f){
                openContent(4);
            }
        });

        TextView titleAccount = (TextView) view.findViewById(R.id.title_account);
        titleAccount.setText(CloudManager.getInstance().getAccount());
        titleAccount.findViewById(R.id.title_account).setOnClickListener((view1)->{
            if (layTop.getAlpha() > 0.5f){
                openContent(4);
            }
        });
        networkTips = (TextView)view.findViewById(R.id.network_tips);
        headerItemView = (LinearLayout) view.findViewById(R.id.header_item_view);
        servicesView = (LinearLayout) view.findViewById(R.id.services);
        mainView = (LinearLayout) view.findViewById(R.id.main_view);
        layTop = view.findViewById(R.id.lay_top);
        // Top padding equal to the status bar height keeps the bar's content below the system
        // status bar.
        layTop.setPadding(0, DisplayUtils.getStatusBarHeight((Context) getActivity()), 0, 0);
        scoreView = (LinearLayout) view.findViewById(R.id.score_view);
        // The double-click check drops repeated taps before the event is reported and the settings
        // web page opens.
        scoreView.setOnClickListener((View view1) -> {
            if (SystemUtils.isDoubleClick()) {
                return;
            }
            MtaStatisticUtils.reportEvent("Mine_Check_in");
            startActivity(WebIntentFactory.createSettingsIntent(getActivity()));
        });
        topBanner = (ImageView) view.findViewById(R.id.top_banner);
    }

    /**
     * The network tip appears only after config has been read at least once and the response is
     * missing or its code is not "200". Only onRefresh hides it again.
     */
    private void refreshViews() {
        if (lastUserId > -1 && (userInfo == null || userInfo.getCode() == null || !userInfo.getCode().equalsIgnoreCase("200"))){
            networkTips.setVisibility(View.VISIBLE);
        }
        //写死一个广告位
        loadTopBanner();

        fillHeaderItems();
        fillServiceItems();
        fillBodyItems();
    }
    /**
     * Shows the ad for position "65" when it has an image URL and hides the banner otherwise. The
     * click listener captures the ad found at this call, and each reload replaces it.
     */
    private void loadTopBanner(){

        GetBootStrapAdvertResult.AdsBean adForPosition = AdsManager.getInstance().getAdForPosition("65");
        if (adForPosition != null && !TextUtils.isEmpty(adForPosition.getImageUrl())){
            // Glide.with(this) ties the image request to this fragment's lifecycle, and the
            // default drawable shows until the image loads.
            com.bumptech.glide.Glide.with(this).load(adForPosition.getImageUrl()).apply(com.bumptech.glide.request.RequestOptions.placeholderOf(R.drawable.ico_me_redb_default)).into(topBanner);
            topBanner.setVisibility(View.VISIBLE);
            topBanner.setOnClickListener((view)->{
                MtaStatisticUtils.reportEventWithLabel("Activity_" + adForPosition.getType(), "click");
                Intent intent = AdvertJumpUtil.buildAdIntent(getActivity(), adForPosition);
                if (intent != null) {
                    // The intent is started from the context and not from an activity task, so the
                    // new-task flag is added.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                }
            });
        } else {
            topBanner.setVisibility(View.GONE);
        }
    }

    /**
     * The check is posted so it runs after layout, when heights are measured. The footer is hidden
     * first and shown only if the content is taller than the viewport, e.g. content 2400 px in an
     * 1800 px scroll view.
     */
    private void checkNoMoreFooter(){
        scrollView.post(() -> {
            scrollView.findViewById(R.id.mine_no_more).setVisibility(View.GONE);
            if (scrollView.findViewById(R.id.view_content).getHeight() > scrollView.getHeight()){
                scrollView.findViewById(R.id.mine_no_more).setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadScore();
        refreshAdvert();
        advertVisible = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        checkNoMoreFooter();
    }

    /**
     * Any missing or non-"200" piece of the response is logged and ends the callback, leaving
     * scoreView as it was. Each task named "SIGN" updates the view, so with several such tasks the
     * last one decides.
     */
    private void loadScore() {
        CloudApiManager.getInstance().getScoreList(new ResultCallback<GetScoreListResultInfo>(){
            @Override
            public void onResult(GetScoreListResultInfo getScoreListResultInfo) {
                if (getScoreListResultInfo == null) {
                    Logger.info("PersonSettingFragment", "getScoreListResultInfo is null");
                    return;
                }

                if (getScoreListResultInfo.getCode() == null) {
                    Logger.info("PersonSettingFragment", "getScoreListResultInfo code is null");
                    return;
                }

                if (!getScoreListResultInfo.getCode().equals("200")) {
                    Logger.info("PersonSettingFragment", getScoreListResultInfo.getMsg() + "error code: " + getScoreListResultInfo.getCode());
                    return;
                }

                if (getScoreListResultInfo.getData() == null) {
                    Logger.info("PersonSettingFragment", "getScoreListResultInfo data is null");
                    return;
                }

                if (getScoreListResultInfo.getData().getTaskDtos() == null) {
                    Logger.info("PersonSettingFragment", "getScoreListResultInfo TaskDtos is null");
                    return;
                }
                List<GetScoreListResultInfo.TaskDtos> taskDtos = getScoreListResultInfo.getData().getTaskDtos();
                for (GetScoreListResultInfo.TaskDtos taskDto : taskDtos) {
                    if (taskDto.getName().equals("SIGN")) {
                        updateSignInView(taskDto.getFinished() == 1);
                    }
                }
            }
        });
    }

    /**
     * The callback can arrive after the fragment is detached or the activity is finishing, so the
     * method returns early then. Signed sets activated, hides the icon and uses normal text;
     * unsigned shows the icon with bold prompt text.
     */
    private void updateSignInView(boolean signed) {
        if (!isAdded() || getActivity() == null || getActivity().isFinishing()) return;
        scoreView.setVisibility(View.VISIBLE);
        scoreView.setActivated(signed);
        scoreView.findViewById(R.id.score_icon_view).setVisibility(signed ? View.GONE : View.VISIBLE);
        TextView tv = (TextView) scoreView.findViewById(R.id.score_text_view);
        tv.setTypeface(Typeface.defaultFromStyle(signed ? Typeface.NORMAL : Typeface.BOLD));
        tv.setText(signed ? getResources().getString(R.string.signed_in_today) : getResources().getString(R.string.sign_in_to_get_point));
    }

    /**
     * Server clusters come from the "MyTopBanner" and "ThirdService" keys and are sorted by
     * ClusterItem's own ordering. When userInfo or its data is null, both server lists stay empty.
     */
    private void buildItems() {
        topBannerItems = new ArrayList<>();
        List<ListByLocaleInfo.Cluster> topBanners = null;
        List<ListByLocaleInfo.Cluster> thirds = null;
        if (userInfo != null && userInfo.getData() != null) {
            topBanners = userInfo.getData().get("MyTopBanner");
            thirds = userInfo.getData().get("ThirdService");
        }

        if (topBanners != null) {
            for (ListByLocaleInfo.Cluster cluster : topBanners) {
                ClusterItem bannerItem = new ClusterItem(cluster);
                topBannerItems.add(bannerItem);
            }
            Collections.sort(topBannerItems);
        }
        // The album entry is appended after sorting, so it always ends the header row.
        topBannerItems.add(new ClusterItem(getString(R.string.my_album), R.drawable.ico_me_album, (view)->{
            reportPropertyEvent("Mine", "Mine_Album");
            openAlbum();
        }));

        thirdServiceItems = new ArrayList<>();
        if (thirds != null) {
            for (ListByLocaleInfo.Cluster cluster : thirds) {
                thirdServiceItems.add(new ClusterItem(cluster));
            }
            Collections.sort(thirdServiceItems);
        }

        bodyItems = new ArrayList<>();

        // When isTargetPackage is set, only the about entry is added, so bodyItems always holds at
        // least one item.
        if (!AppConfig.isTargetPackage) {
            bodyItems.add(new ClusterItem(getString(R.string.person_settings_smart_speaker), R.drawable.ico_me_speaker, (view) -> {
                reportPropertyEvent("Mine", "Mine_SmartSpeaker");
                openContentWithType(1004);
            }));
            bodyItems.add(new ClusterItem(getString(R.string.person_settings_smart_device), R.drawable.ico_me_smartdevice, (view) -> {
                reportPropertyEvent("Mine", "Mine_SmartDevice");
                openContent(1);
            }));
            bodyItems.add(new ClusterItem(getString(R.string.left_drawer_help_feedback),
                    R.drawable.ico_me_faqs,(view)->{
                if (SystemUtils.isDoubleClick()) {
                        return;
                    }
                    reportPropertyEvent("Mine", "Mine_Help");
                    startActivity(WebIntentFactory.createFeedbackIntent((Context) getActivity(), (String) null));
                })
            );
        }
        // The only entry built with the extra true argument; it can become the highlighted row
        // that provides upgradeDot.
        bodyItems.add(new ClusterItem(getString(R.string.left_drawer_about),
                R.drawable.ico_me_about, true, (view)->{
                reportPropertyEvent("Mine", "Mine_About");
                openContent(3);

            })
        );
    }

    /**
     * Clears the row and inflates one view per item with width 0 and weight 1, so the items share
     * the row evenly: four items take a quarter each.
     */
    private void fillHeaderItems() {
        headerItemView.removeAllViews();
        for (ClusterItem item : topBannerItems) {
            View view = inflater.inflate(R.layout.person_setting_head_item, null, false);
            ((TextView) view.findViewById(R.id.item_title)).setText(item.getMessage());
            // A remote logo loads through Picasso with a placeholder; otherwise the value from
            // getPosition is used as a drawable resource.
            if (!TextUtils.isEmpty(item.getLogoUrl())) {
                Picasso.get().load(item.getLogoUrl()).placeholder(R.drawable.person_head_item_default_icon).into(((ImageView)view.findViewById(R.id.item_icon)));
            } else {
                ((ImageView)view.findViewById(R.id.item_icon)).setImageResource(item.getPosition());
            }
            LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            view.setLayoutParams(lparam);
            // An item's own listener wins. Otherwise a link URL opens a web intent after showing a
            // progress view, which onPause hides. An item with neither stays unclickable.
            if (item.getClickListener() != null) {
                view.setOnClickListener(item.getClickListener());
            } else {
                if (!TextUtils.isEmpty(item.getLinkUrl())) {
                    view.setOnClickListener((View clickView) -> {
                        SystemUtils.showConnectingProgress(getActivity());
                        Intent intent = WebIntentFactory.createMineIntent(getActivity(), item);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    });
                }
            }

            headerItemView.addView(view);
        }
    }
    /**
     * Empty lists hide the section. More than three services show the first three plus a "more"
     * row that opens type 1003: five services give four rows, and exactly three give three rows
     * with no "more".
     */
    private void fillServiceItems() {
        if (thirdServiceItems.size() == 0){
            servicesView.setVisibility(View.GONE);
            return;
        }
        servicesView.setVisibility(View.VISIBLE);
        servicesView.removeAllViews();
        List<ClusterItem> clusterItems = new ArrayList<>();
        if (thirdServiceItems.size() > 3) {
            clusterItems.add(thirdServiceItems.get(0));
            clusterItems.add(thirdServiceItems.get(1));
            clusterItems.add(thirdServiceItems.get(2));
            clusterItems.add(new ClusterItem(getString(R.string.moreService),
                     R.drawable.ico_me_moreserv ,(view)->{
                openContentWithType(1003);
            }));
        } else {
            clusterItems.addAll(thirdServiceItems);
        }
        addItems(clusterItems, servicesView);
    }
    /**
     * Clears and refills the body list, or hides it when there are no items.
     */
    private void fillBodyItems() {
        if (bodyItems.size() == 0){
            mainView.setVisibility(View.GONE);
            return;
        }
        mainView.setVisibility(View.VISIBLE);
        mainView.removeAllViews();
        addItems(bodyItems, mainView);
    }
    /**
     * Rows are 60 dp tall, with a 1 dp divider between rows but none after the last, so n items
     * add 2n - 1 children.
     */
    private void addItems(List<ClusterItem> items, LinearLayout parentView) {
        for (int i = 0; i < items.size(); i++){
            ClusterItem item = items.get(i);
            View view = inflater.inflate(R.layout.person_setting_body_item, null, false);
            // Each highlighted row overwrites upgradeDot, so the dot of the last highlighted row
            // is the one the broadcast shows.
            if (item.getHighlighted()) {
                upgradeDot = (ImageView)view.findViewById(R.id.upgrade_dot);
            }
            ((TextView)view.findViewById(R.id.item_title)).setText(item.getMessage());
            if (!TextUtils.isEmpty(item.getLogoUrl())) {
                Picasso.get().load(item.getLogoUrl()).placeholder(R.drawable.person_body_item_default_icon).into(((ImageView)view.findViewById(R.id.item_icon)));
            } else {
                ((ImageView)view.findViewById(R.id.item_icon)).setImageResource(item.getPosition());
            }
            LinearLayout.LayoutParams lparam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dpToPx(60));
            view.setLayoutParams(lparam);
            if (item.getClickListener() != null) {
                view.setOnClickListener(item.getClickListener());
            } else {
                // Unlike header items, body rows with a link URL skip the progress view but drop
                // double clicks.
                if (!TextUtils.isEmpty(item.getLinkUrl())) {
                    view.setOnClickListener((View clickView) -> {
                        if (SystemUtils.isDoubleClick()) {
                            return;
                        }

                        Intent intent = WebIntentFactory.createMineIntent(getActivity(), item);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    });
                }
            }
            parentView.addView(view);
            if (i < items.size() - 1){
                View divider = new View(getContext());
                divider.setBackgroundColor(getResources().getColor(R.color.person_settings_item_divider));
                divider.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dpToPx(1)));
                parentView.addView(divider);
            }
        }
    }

    /**
     * Rounds to the nearest pixel: at density 2.75, 60 dp gives 165.5, truncated to 165, and 1 dp
     * gives 3.25, truncated to 3. It returns 0 while the fragment has no context.
     */
    private int dpToPx(float dp) {
        if (getContext() == null){
            return 0;
        }
        float scale = getContext().getResources().getDisplayMetrics().density;
        int px = (int)(dp * scale + 0.5f);
        return px;
    }

    @Override
    public void onRefresh() {
        // Hides the network tip at the start of each pull. refreshViews shows it again if the new
        // config is still bad.
        networkTips.setVisibility(View.GONE);
        this.refreshAdvert();
    }

    /**
     * Drops the call when detached or on a double click; otherwise it starts ContentActivity with
     * the given fragment type, and type 4 also reports the account event.
     */
    private void openContent(int fragmentType) {
        Activity activity = getActivity();
        if (activity == null || SystemUtils.isDoubleClick()) {
            return;
        }
        if (fragmentType == 4){
            reportPropertyEvent("Mine", "Mine_Account");
        }
        Intent intent = new Intent(getActivity(), ContentActivity.class);
        intent.putExtra(".fragmentType", fragmentType);
        startActivity(intent);
    }

    /**
     * Always starts ContentActivity with fragment type 12 and passes the requested type as
     * ContentType. Only 1003 and 1004 get a title; any other type is sent without one.
     */
    private void openContentWithType(int type){
        Activity activity = getActivity();
        if (activity == null || SystemUtils.isDoubleClick()) {
            return;
        }

        Intent intent = new Intent(getActivity(), ContentActivity.class);
        intent.putExtra(".fragmentType", 12);

        Bundle bundle = new Bundle();
        if (type == 1003){
            bundle.putString(".Title",getResources().getString(R.string.moreService));
        } else if (type == 1004){
            bundle.putString(".Title",getResources().getString(R.string.person_settings_smart_speaker));
        }
        bundle.putInt(".ContentType", type);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    private void openAlbum(){
        if (SystemUtils.isDoubleClick()) {
            return;
        }
        Intent intent = new Intent(getActivity(), CloudAlbumActivity.class);
        startActivity(intent);
    }

    @Override
    public void onPause() {
        // Hides any progress view opened by a header item click and closes the popup gate until
        // the next resume.
        super.onPause();
        SystemUtils.hideProgress();
        advertVisible = false;
    }
    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(userChangeReceiver);
        super.onDestroyView();
    }

    /**
     * Looks up the ad for position "40". If isLocaleChanged reports that its documents differ from
     * the cached config, new config is requested for three keys within the ad's start and end
     * times. The fragment only picks up the new data through the ".UPDATE_MY_PERSON" broadcast;
     * when no request is made, the spinner stops at once.
     */
    private void refreshAdvert() {
        GetBootStrapAdvertResult.AdsBean adB  = AdsManager.getInstance().getAdForPosition("40");
        if (adB != null && AppConfigManager.getInstance().isLocaleChanged(adB.getDocuments(), AppConfigManager.getInstance().getMinePageInfo())) {
            AppConfigManager.getInstance().requestConfig(
                    adB.getDocuments(),
                    Arrays.asList("MyTopBanner", "ThirdService", "SmartVideoBox"),
                    adB.getStartTime(),
                    adB.getEndTime()
            );
        } else {
            if (refreshLayout != null){
                refreshLayout.setRefreshing(false);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            showPopupAd();
        } else {
            advertVisible = true;
        }
    }

    /**
     * Sends the event with a single property whose key is the item name and whose value is "0".
     */
    private void reportPropertyEvent(String eventId, String key) {
        Properties properties = new Properties();
        properties.setProperty(key, "0");
        MtaStatisticUtils.reportEventWithProperties(eventId, properties);
    }

    /**
     * Looks up the ad for position "51" and needs an image URL and an open gate. The conditions
     * are checked again when the dialog is ready, because visibility, the show rule or the gate
     * may have changed meanwhile.
     */
    private void showPopupAd() {
        final GetBootStrapAdvertResult.AdsBean adsBean = AdsManager.getInstance().getAdForPosition("51");

        if (adsBean != null && !TextUtils.isEmpty(adsBean.getImageUrl()) && advertVisible) {
            SystemUtils.showAdDialog(getActivity(), adsBean, new SystemUtils.AdDialogListener() {
                @Override
                public void onDialogReady(Dialog dialog) {
                    if (getActivity() == null){
                        return;
                    }

                    if (!getUserVisibleHint() || !AdsManager.getInstance().shouldShowAd
                            (adsBean.getType(), adsBean.getShowRule()) || !advertVisible) {
                        return;
                    }

                    // The gate closes and the show event is reported before the final attachment
                    // check, so a dialog skipped by that check still counts as shown.
                    advertVisible = false;
                    MtaStatisticUtils.reportEventWithLabel("Activity_" + adsBean.getType(), "Show");
                    if (isAdded() && isVisible() && !getActivity().isFinishing()) {
                        dialog.show();
                    }
                }
            });
        }
    }
}
