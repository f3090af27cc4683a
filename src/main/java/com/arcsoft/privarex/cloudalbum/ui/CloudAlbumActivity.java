/*
 * Hosts a ViewPager of album pages (local, cloud, or both), chosen by the ".ALBUM_TYPE" intent
 * extra, with tab labels and an edit checkbox above it. Tab clicks and page swipes both pass
 * through selectTab, which recolours the labels and releases edit mode on the current page. The
 * page listener then points pageController at the newly shown fragment. Session callbacks and the
 * current device id are handed to the cloud fragment only when that page exists.
 */
package com.arcsoft.privarex.cloudalbum.ui;

import com.arcsoft.closeli.cloudalbum.ui.CloudAlbumFragment2;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.arcsoft.privarex.cloudalbum.AlbumActions;
import com.arcsoft.privarex.devicebase.DeviceBaseActivity;
import com.e.a.camera.CameraEventListener.CameraEventType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import tosee.tocoding.com.en.R;

public class CloudAlbumActivity extends DeviceBaseActivity {
    private ViewPager viewPager;
    /**
     * The page currently on screen, cast to AlbumActions. The edit button and tab changes act on
     * it.
     */
    private AlbumActions pageController;
    private CheckBox editCheckBox;
    /**
     * Either page field stays null when the album type builds only the other page.
     */
    private CloudAlbumFragment cloudFragment;
    private CloudAlbumFragment localFragment;
    /**
     * Parallel to the fragment list, so tab i labels page i.
     */
    private List<TextView> tabViews;

    @Override
    public void onRequestCompleted(CameraEventType eventType, Object xmlBase, Map<String, String> requestParams) {
    }

    public boolean isCloudAlbumType() {
        // A missing extra defaults to 901 here, so an intent without it counts as the cloud type.
        return 901 == getIntent().getIntExtra(".ALBUM_TYPE", 901);

    }

    @Override
    public String getCurrentDeviceId() {
        // Returns the cloud page's default title as the device id. It is null when no cloud page
        // was built.
        return cloudFragment == null ? null : cloudFragment.getDefaultTitle();
    }

    @Override
    public void onSessionResult(String deviceID, String sessionID, boolean online) {
        // The online flag is not used. Only the device and session ids are passed on.
        if (cloudFragment != null) cloudFragment.onAlbumStatusChanged(deviceID, sessionID);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cloud_album);

        // Must run after setContentView because it looks up views from the layout.
        initViews();
    }

    private void initViews() {
        viewPager = findViewById(R.id.viewpager);
        editCheckBox = findViewById(R.id.iv_edit);
        editCheckBox.setOnClickListener(clickListener);
        findViewById(R.id.iv_back).setOnClickListener(clickListener);

        TextView localTabView = findViewById(R.id.tv_local);
        TextView cloudTabView = findViewById(R.id.tv_cloud);
        cloudTabView.setOnClickListener(clickListener);
        localTabView.setOnClickListener(clickListener);
        // Defaults to 0 when the intent or its extras are missing, which builds both pages.
        int albumType = 0;
        if (getIntent() != null && getIntent().getExtras() != null) {
            albumType = getIntent().getExtras().getInt(".ALBUM_TYPE", 0);
        }

        // Must exist before buildFragments, which adds a label for each page it creates.
        tabViews = new ArrayList<>();
        final List<CloudAlbumFragment> fragments = buildFragments(albumType, localTabView, cloudTabView);
        CloudAlbumActivity.AlbumPagerAdapter adapter = new CloudAlbumActivity.AlbumPagerAdapter(getSupportFragmentManager(), fragments);

        viewPager.setAdapter(adapter);
        // The pager starts on item 0, so the first page is the one controlled at first.
        pageController = (AlbumActions) fragments.get(0);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // selectTab runs while pageController still points to the page being left, so its
                // release acts on that page before the reference is switched.
                selectTab(position);
                pageController = (AlbumActions) fragments.get(position);
                // The checkbox's enabled state follows the new page's select mode, and its checked
                // state follows whether that page is editable.
                setEditState(pageController.isSelectMode(), pageController.isEditable());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    // 901 shows only the cloud album, 902 only the local one, anything else both tabs
    private List<CloudAlbumFragment> buildFragments(int albumType, TextView localTabView, TextView cloudTabView) {
        List<CloudAlbumFragment> fragments = new ArrayList<>();
        switch (albumType) {
            case 902:
                localFragment = new LocalAlbumFragment();
                fragments.add(localFragment);
                tabViews.add(localTabView);
                // With a single tab the label loses its padding and is centred across the bar.
                localTabView.setPadding(0, 0, 0, 0);
                localTabView.setGravity(Gravity.CENTER);
                localTabView.setVisibility(View.VISIBLE);
                cloudTabView.setVisibility(View.GONE);
                break;
            case 901:
                cloudFragment = new CloudAlbumFragment2();
                if (getIntent() != null && getIntent().getExtras() != null) {
                    // The activity's extras are passed on as the cloud page's arguments.
                    cloudFragment.setArguments(getIntent().getExtras());
                }
                fragments.add(cloudFragment);
                tabViews.add(cloudTabView);
                cloudTabView.setPadding(0, 0, 0, 0);
                cloudTabView.setGravity(Gravity.CENTER);
                cloudTabView.setVisibility(View.VISIBLE);
                localTabView.setVisibility(View.GONE);
                break;
            default:
                localFragment = new LocalAlbumFragment();
                fragments.add(localFragment);
                tabViews.add(localTabView);
                // With two tabs, local is page 0 and cloud is page 1. Local is right-aligned with
                // right padding and cloud is left-aligned with left padding, so the labels sit a
                // fixed gap apart on either side of the centre.
                int notificationSpacing = (int) getResources().getDimension(R.dimen.notification_close_height);
                localTabView.setPadding(0, 0, notificationSpacing, 0);
                localTabView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                localTabView.setVisibility(View.VISIBLE);

                cloudFragment = new CloudAlbumFragment2();
                if (getIntent() != null && getIntent().getExtras() != null) {
                    cloudFragment.setArguments(getIntent().getExtras());
                }
                fragments.add(cloudFragment);
                tabViews.add(cloudTabView);
                cloudTabView.setPadding(notificationSpacing, 0, 0, 0);
                cloudTabView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                cloudTabView.setVisibility(View.VISIBLE);
                break;

        }
        return fragments;
    }

    public void setEditState(boolean enable, boolean select) {
        editCheckBox.setEnabled(enable);
        editCheckBox.setChecked(select);
    }

    public void setEditVisibility(int visibility) {
        editCheckBox.setVisibility(visibility);
    }

    private void selectTab(int position) {
        int count = tabViews.size();
        for (int i = 0; i < count; i++) {
            // The selected label gets the highlight colour and every other label gets the standard
            // colour.
            tabViews.get(i).setTextColor(getResources().getColor(i == position ? R.color.theme_btn_event : R.color.theme_txt_standard));
        }
        // Leaving or re-picking a tab ends edit mode on the current page if it is editable.
        if (pageController.isEditable()) {
            pageController.release();
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_edit:
                    // The edit box does not toggle a mode here. It asks the current page to
                    // release, and that page later updates the box through setEditState.
                    if (pageController != null) pageController.release();
                    break;
                case R.id.tv_local:
                    // Tab clicks use fixed indexes, local 0 and cloud 1, matching the two-tab
                    // order. The page is then asked to refresh its empty-state view.
                    selectTab(0);
                    viewPager.setCurrentItem(0);
                    localFragment.notifyEmptyState();
                    break;
                case R.id.tv_cloud:
                    selectTab(1);
                    viewPager.setCurrentItem(1);
                    cloudFragment.notifyEmptyState();
                    break;
                case R.id.iv_back:
                    finish();
                    break;
            }
        }
    };

    /**
     * Serves pages from the list built once in initViews. FragmentPagerAdapter keeps each created
     * page in memory rather than destroying it when off screen.
     */
    class AlbumPagerAdapter extends FragmentPagerAdapter {
        private List<CloudAlbumFragment> fragments;

        public AlbumPagerAdapter(FragmentManager fm, List<CloudAlbumFragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }

}
