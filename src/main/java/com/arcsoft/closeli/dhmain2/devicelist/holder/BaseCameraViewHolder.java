/*
 * Binds a camera entry of the device list to one row. The constructor finds the row's views,
 * routes every button click through one shared listener, and hands the status area to a
 * DeviceItemHolder. bindData first resets every indicator and button, because RecyclerView reuses
 * the row view for other items. It then applies share state, cloud-service badges and relay
 * restrictions. Last comes the display status, which chooses between the cached thumbnail and a
 * blank white image. Subclasses adjust the row through hooks for the default image, thumbnail
 * loading, status display and extra view setup.
 */
package com.arcsoft.closeli.dhmain2.devicelist.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.Logger;
import com.arcsoft.closeli.dhmain2.devicelist.DeviceItemHolder;
import com.arcsoft.closeli.dhmain2.devicelist.DeviceListCallbacks;
import com.arcsoft.closeli.dhmain2.devicelist.item.DragDeviceItem;
import com.arcsoft.closeli.dhmain2.devicelist.item.SelectableDeviceItem;
import com.arcsoft.privarex.thumbnail.ThumbnailManager;
import com.arcsoft.privarex.utils.SystemUtils;
import com.privarex.ptz.PtzUtils;
import com.privarex.devicecomponents.CameraDevice;
import com.v2.clsdk.core.util.LocaleUtils;

import java.util.Locale;

import tosee.tocoding.com.en.R;

public class BaseCameraViewHolder extends BaseListViewHolder {
    private final String tag = "BaseCameraViewHolder";
    protected ImageView favouriteButton;
    protected ImageView cloudButton;
    protected TextView cloudRedPoint;
    protected ImageView shareButton;
    protected ImageView settingButton;
    protected ImageView settingRedPoint;
    protected ImageView switchButton;
    protected Context context;
    protected ImageView thumbnail;
    protected View statusLayout;
    protected TextView nameText;
    protected TextView shareFromText;
    /**
     * Item from the latest bindData call. Clicks and status actions report this item, so it is
     * null until a DragDeviceItem has been bound.
     */
    protected DragDeviceItem camera;
    protected LinearLayout shapeEventLayout;
    protected ImageView shapeEventIcon;
    protected TextView shapeEventTime;
    /**
     * 这个控件用于控制设备的状态显示
     */
    private DeviceItemHolder statusHelper;
    private DeviceListCallbacks.ItemActionCallback<ItemAction, DragDeviceItem> actionListener;
    /**
     * Optional. When set, a device whose source id it matches is treated as a shared camera, both
     * by the status area and by the switched-off case of a pending update.
     */
    private DeviceListCallbacks.StringPredicate sharedDeviceFilter;
    /**
     * Only its visibility is managed in this class.
     */
    private ImageView controlView;

    public BaseCameraViewHolder(View itemView) {
        super(itemView);
        context = itemView.getContext();

        thumbnail = (ImageView) itemView.findViewById(R.id.camera_item_iv_thumbail);
        statusLayout = itemView.findViewById(R.id.layStatus);
        nameText = (TextView) itemView.findViewById(R.id.camera_item_tv_camera_name);
        settingRedPoint = (ImageView) itemView.findViewById(R.id.redPointSetting);
        cloudRedPoint = (TextView) itemView.findViewById(R.id.redPointCloud);
        shareFromText = (TextView) itemView.findViewById(R.id.camera_item_tv_is_from_share);
        controlView = (ImageView) itemView.findViewById(R.id.camera_item_tb_control);
        switchButton = (ImageView) itemView.findViewById(R.id.camera_item_iv_switch);
        cloudButton = (ImageView) itemView.findViewById(R.id.camera_item_iv_cloud);
        shareButton = (ImageView) itemView.findViewById(R.id.camera_item_iv_share);
        settingButton = (ImageView) itemView.findViewById(R.id.camera_item_iv_setting);
        favouriteButton = (ImageView) itemView.findViewById(R.id.camera_item_iv_favourite);
        shapeEventLayout = (LinearLayout) itemView.findViewById(R.id.camera_item_ll_people_shape_event);
        shapeEventIcon = (ImageView) itemView.findViewById(R.id.camera_item_iv_people_shape_event);
        shapeEventTime = (TextView) itemView.findViewById(R.id.camera_item_tv_people_shape_event_time);

        // clickListener is an instance field initializer, so it is already assigned here: Java
        // runs field initializers before the rest of the constructor body.
        favouriteButton.setOnClickListener(clickListener);
        cloudButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        settingButton.setOnClickListener(clickListener);
        switchButton.setOnClickListener(clickListener);
        shapeEventLayout.setOnClickListener(clickListener);


        // Actions raised inside the status area come back through itemActionListener and are
        // forwarded together with the bound item.
        statusHelper = new DeviceItemHolder();
        statusHelper.bind(statusLayout, itemActionListener);

        // 子类实现自己的一些元素 的 初始化
        onViewReady(itemView);
    }

    @Override
    public void bindData(int position, SelectableDeviceItem rawItem) {
        // The super call comes first so the base holder records the position and item. A
        // non-camera item stops after that and leaves the row as it was.
        super.bindData(position, rawItem);
        if (!(rawItem instanceof DragDeviceItem)) return;

        camera = (DragDeviceItem) rawItem;
        CameraDevice cam = camera.device;

        // Rows are recycled, so every control is set back to a default before this item's values
        // are applied. The steps below only switch things on or off from here.
        controlView.setVisibility(View.GONE);
        statusLayout.setVisibility(View.GONE);
        settingRedPoint.setVisibility(View.GONE);
        cloudRedPoint.setVisibility(View.GONE);
        cloudButton.setVisibility(View.VISIBLE);
        shareButton.setVisibility(View.VISIBLE);
        settingButton.setVisibility(View.VISIBLE);
        switchButton.setVisibility(View.VISIBLE);
        favouriteButton.setVisibility(View.GONE);
        shareButton.setEnabled(true);
        switchButton.setEnabled(true);

        //人形事件
        if (!TextUtils.isEmpty(camera.getLabel()) && isRecentTimestamp(camera.getLabel())) {
            // Reached only when the label parses as a long and SystemUtils.isSameDay accepts it. A
            // non-numeric or empty label takes the else branch.
            shapeEventTime.setText(formatTimestamp(camera.getLabel()));
            shapeEventLayout.setVisibility(View.VISIBLE);
        } else {
            shapeEventLayout.setVisibility(View.GONE);
        }

        // 只有在 Gateway 设备上面显示控制条
        if (!TextUtils.isEmpty(cam.getModel()) && cam.getModel().contains("Gateway") && !cam.isPrivateShare()
                && camera.dragPosition == 0) {
            // Shown only for a device that is not privately shared, whose model contains "Gateway"
            // and whose dragPosition is 0.
            controlView.setVisibility(View.VISIBLE);
        }

        // The share tag appears both for a device shared to this user and for one with share
        // persons. Its text is chosen below.
        if (cam.isPrivateShare() || cam.getSharePersonCount() > 0) {
            shareFromText.setVisibility(View.VISIBLE);
        } else {
            shareFromText.setVisibility(View.GONE);
        }

        nameText.setText(ellipsizeName(cam.getName()));

        if (cam.isPrivateShare()) {
            // A privately shared device gets no action buttons at all, overriding the defaults set
            // above.
            favouriteButton.setVisibility(View.GONE);
            cloudButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
            settingButton.setVisibility(View.GONE);
            switchButton.setVisibility(View.GONE);

            shareFromText.setText(context.getString(R.string.homepage_camera_list_item_from_share));
        }
        else {
            if (cam.getSharePersonCount() > 0) {
                shareFromText.setText(context.getString(R.string.homepage_camera_list_item_shared));
            }

            // Needs service status 2 and a non-negative remaining-day count. With 0 remaining days
            // the badge below reads "1days": one is added and no space separates number and unit.
            boolean serviceNearlyExpired = cam.getServiceStatus() == 2 && cam.getRemainingDaysToBeExpire() >= 0;
            // A selected item also gets the red badge. Without a near expiry, its text is the
            // free-trial string.
            if (camera.isSelected() || serviceNearlyExpired) {
                cloudRedPoint.setVisibility(View.VISIBLE);
                if (serviceNearlyExpired) {
                    if (AppConfig.useShortInterval) {
                        cloudRedPoint.setText(context.getResources().getString(R.string.homepage_device_expire));
                    } else {
                        String tmpLan = LocaleUtils.getLocale();
                        // The unit comes from LocaleUtils.getLocale(): "日" when it contains "ja",
                        // otherwise "days".
                        String strTemp = String.format(Locale.getDefault(), "%d%s", cam.getRemainingDaysToBeExpire() + 1, tmpLan.contains("ja") ? "日" : "days");
                        cloudRedPoint.setText(strTemp);
                    }
                }
                else {
                    cloudRedPoint.setText(context.getResources().getString(R.string.homepage_device_freetrail));
                }
                // Set on every bind because a recycled row may still carry the yellow background
                // from status 3.
                cloudRedPoint.setBackgroundResource(R.drawable.red_point_cloud);
            }
            else {
                // Service status 3 shows the expired text on a yellow badge instead.
                if (cam.getServiceStatus() == 3) {
                    cloudRedPoint.setVisibility(View.VISIBLE);
                    cloudRedPoint.setText(context.getResources().getString(R.string.live_dvr_expired));
                    cloudRedPoint.setBackgroundResource(R.drawable.yellow_point_cloud);
                }
            }

            // The cloud icon follows isServiceActive independently of the badge.
            if (cam.isServiceActive()) {
                cloudButton.setImageResource(R.drawable.list_tag_cloud_selector);
            } else {
                cloudButton.setImageResource(R.drawable.list_tag_unenable_tag_cloud);
            }
        }


        Logger.debug(tag, "camera name is " + cam.getName() + " ,  private share : " + cam.isPrivateShare() + " , shareCount is : " + cam.getSharePersonCount());

        // This runs after the service block so that a device with a relay source id loses the
        // cloud badge and the cloud and share buttons, whatever was set above.
        if (!TextUtils.isEmpty(cam.getRelaySrcId())) {
            cloudRedPoint.setVisibility(View.GONE);
            cloudButton.setVisibility(View.GONE);
            shareButton.setVisibility(View.GONE);
        }

        // Device status 1 selects the on-switch image. Any other value selects the off image.
        switchButton.setImageResource(cam.getDeviceStatus() == 1 ? R.drawable.list_tag_switch_selector : R.drawable.list_tag_switch_off_selector);


        // False when no filter was set.
        boolean bShareCamera = (sharedDeviceFilter != null && sharedDeviceFilter.matches(cam.getSrcId()));
        statusHelper.bindDevice(cam, bShareCamera, shouldShowStatus());

        // The default image goes in first. loadThumbnail only replaces it on a cache hit, so a
        // missing bitmap leaves this image.
        thumbnail.setImageResource(getDefaultImageRes());
        thumbnail.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        Logger.info("TestStatus", String.format("status=[%s], show=[%s]", cam.getDisplayStatus(), shouldShowStatus()));
        // The first four branches apply only while shouldShowStatus() is true. When a subclass
        // returns false, an updating device fails them and every later check, so it lands in the
        // final branch and just gets its thumbnail.
        if (cam.getDisplayStatus() == CameraDevice.DeviceStatus.CLDeviceInfoStatusHasUpdate && shouldShowStatus()) {
            // A forced update disables sharing and switching for this row. The settings red dot
            // shows for any pending update.
            if (cam.isForceUpdate()) {
                shareButton.setEnabled(false);
                switchButton.setEnabled(false);
            }
            settingRedPoint.setVisibility(View.VISIBLE);
            // 在共享的设置中，如果处于关闭状态，则需要显示关闭。。如果正好处于升级状态，也要显示升级
            if (bShareCamera && 4 == cam.getDeviceStatus()) {
                // The status area is forced to the turned-off state and the thumbnail is cleared
                // to plain white, the same look as the TurnOff branch below.
                statusHelper.applyStatus(CameraDevice.DeviceStatus.CLDeviceInfoStatusTurnOff, false, bShareCamera, cam.isPrivateShare(), shouldShowStatus());
                thumbnail.setImageBitmap(null);
                thumbnail.setBackgroundColor(context.getResources().getColor(R.color.clr_white));
            } else {
                loadThumbnail(thumbnail, cam);
            }
        } else if (cam.getDisplayStatus() == CameraDevice.DeviceStatus.CLDeviceInfoStatusUpdateIsDowning && shouldShowStatus()) {
            Logger.info("TestStatus", String.format("%s is downloading,%s", cam.getName(), cam.getUpdateProgress()));
            // While downloading, installing or switched off by an update, share and switch stay
            // disabled, but the thumbnail still loads.
            shareButton.setEnabled(false);
            switchButton.setEnabled(false);
            loadThumbnail(thumbnail, cam);
        } else if (cam.getDisplayStatus() == CameraDevice.DeviceStatus.CLDeviceInfoStatusUpdateInstalling && shouldShowStatus()) {
            Logger.info("TestStatus", String.format("%s is installing", cam.getName()));
            shareButton.setEnabled(false);
            switchButton.setEnabled(false);
            loadThumbnail(thumbnail, cam);
        } else if (cam.getDisplayStatus() == CameraDevice.DeviceStatus.CLDeviceInfoStatusOffByUpdate && shouldShowStatus()) {
            Logger.info("TestStatus", String.format("%s is off by update", cam.getName()));
            shareButton.setEnabled(false);
            switchButton.setEnabled(false);
            loadThumbnail(thumbnail, cam);
        } else if (cam.getDisplayStatus() == CameraDevice.DeviceStatus.CLDeviceInfoStatusOffline) {
            Logger.info("TestStatus", String.format("%s is offline", cam.getName()));
            loadThumbnail(thumbnail, cam);
        } else if (cam.getDisplayStatus() == CameraDevice.DeviceStatus.CLDeviceInfoStatusTurnOff) {
            Logger.info("TestStatus", String.format("%s is schedule off", cam.getName()));
            // A scheduled-off device shows no picture, only a white background.
            thumbnail.setImageBitmap(null);
            thumbnail.setBackgroundColor(context.getResources().getColor(R.color.clr_white));
        } else if (cam.getDisplayStatus() == CameraDevice.DeviceStatus.CLDeviceInfoStatusBusy) {
            //不显示状态，只显示缩略图
            loadThumbnail(thumbnail, cam);
        } else {
            // Online and every other status land here. A privately shared device with a forced
            // update gets its status area set to the has-update state before the thumbnail loads.
            if (cam.isPrivateShare() && cam.isForceUpdate())
                statusHelper.applyStatus(CameraDevice.DeviceStatus.CLDeviceInfoStatusHasUpdate, true, false, true, shouldShowStatus());

            Logger.info("TestStatus", String.format("%s is online", cam.getName()));
            loadThumbnail(thumbnail, cam);
        }
    }

    /**
     * Subclasses override this for a different placeholder. It is applied on every bind before any
     * thumbnail loads.
     */
    protected int getDefaultImageRes() {
        return R.drawable.equipment_defaultimg_n;
    }

    /**
     * Receives clicks from the row buttons and from the status area. Without it, button clicks are
     * dropped.
     */
    public void setActionListener(DeviceListCallbacks.ItemActionCallback<ItemAction, DragDeviceItem> actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Read during bindData, so a change only shows after the next bind.
     */
    public void setSharedDeviceFilter(DeviceListCallbacks.StringPredicate sharedDeviceFilter) {
        this.sharedDeviceFilter = sharedDeviceFilter;
    }

    // 返回 是否加载封面
    protected boolean shouldLoadThumbnail() {
        // Returning false keeps the image from getDefaultImageRes, as the shared-camera row does.
        return true;
    }

    // 是否显示设备状态
    protected boolean shouldShowStatus() {
        // Passed to the status helper, and it gates the update-related branches of bindData.
        return true;
    }

    /**
     * Called at the end of the base constructor. At that point a subclass's own field initializers
     * and constructor body have not yet run, so a subclass field with an initializer is
     * overwritten after this returns.
     */
    protected void onViewReady(View itemView) {

    }

    protected void loadThumbnail(ImageView thumbnail, CameraDevice cam) {
        if (!shouldLoadThumbnail()) return;

        // Looked up by the device's source id. A null result leaves the image already shown.
        Bitmap bmp = ThumbnailManager.getInstance().getBitmap(cam.getSrcId());
        if (bmp != null) {
            // PTZ-capable cameras are fitted on black with FIT_CENTER. Others are stretched with
            // FIT_XY over a transparent background.
            thumbnail.setBackgroundColor(PtzUtils.hasPtzFeature(cam.getPtzFeature()) ? Color.BLACK : Color.TRANSPARENT);
            thumbnail.setImageBitmap(bmp);
            thumbnail.setScaleType(PtzUtils.hasPtzFeature(cam.getPtzFeature()) ? ImageView.ScaleType.FIT_CENTER : ImageView.ScaleType.FIT_XY);
        }
    }

    /**
     * Shortens by width: each char in U+4E00–U+9FCC counts 2 and any other counts 1. Once the
     * total passes 12, the current char is dropped and "..." is appended. Six such ideographs
     * total 12 and stay whole, while a seventh makes 14 and gives six plus "...". Thirteen Latin
     * letters give twelve plus "...".
     */
    private String ellipsizeName(String name) {
        StringBuilder sb = new StringBuilder();
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        int len = name.length();
        int step = 0; // normal for 1, double for 2
        for (int i = 0; i < len; i++) {
            char ch = name.charAt(i);
            if (ch >= 0x4e00 && ch <= 0x9fcc) {
                step += 2;
            } else {
                step++;
            }
            if (step > 12) {
                sb.append("...");
                break;
            }
            sb.append(ch);
        }
        return sb.toString();
    }

    /**
     * Any parse failure is caught and treated as not recent.
     */
    private boolean isRecentTimestamp(String timestamp) {
        try {
            long ts = Long.parseLong(timestamp);
            return SystemUtils.isSameDay(ts);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Falls back to "- " when the label does not parse. bindData only calls this after
     * isRecentTimestamp has parsed the same label.
     */
    private String formatTimestamp(String timestamp) {
        String retTime = null;
        try {
            long ts = Long.parseLong(timestamp);
            retTime = SystemUtils.formatHourMinute(ts);
        } catch (Exception e) {
            e.printStackTrace();
            retTime = "- ";
        }
        return retTime;
    }


    /**
     * One listener serves all row buttons, including the delete-share and event-page views that
     * only subclass rows attach. Each click reports the bound item with the action for that view
     * id; unlisted ids do nothing.
     */
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (actionListener == null) {
                return;
            }
            switch (v.getId()) {
                case R.id.camera_item_iv_cloud:
                    actionListener.onItemAction(v, camera, ItemAction.Cloud);
                    break;
                case R.id.camera_item_iv_share:
                    actionListener.onItemAction(v, camera, ItemAction.Share);
                    break;
                case R.id.camera_item_iv_setting:
                    actionListener.onItemAction(v, camera, ItemAction.Setting);
                    break;
                case R.id.camera_item_iv_switch:
                    actionListener.onItemAction(v, camera, ItemAction.Switch);
                    break;
                case R.id.camera_item_iv_favourite:
                    actionListener.onItemAction(v, camera, ItemAction.Favourite);
                    break;
                case R.id.camera_item_iv_del_share:
                    actionListener.onItemAction(v, camera, ItemAction.DelShare);
                    break;
                case R.id.iv_goto_event_page:
                    actionListener.onItemAction(v, camera, ItemAction.EventPage);
                    break;
                case R.id.camera_item_ll_people_shape_event:
                    actionListener.onItemAction(v, camera, ItemAction.ShapeEvents);
                    break;
            }
        }
    };

    /**
     * Forwards actions from the status helper to actionListener with the bound item, and returns
     * its answer.
     */
    private DeviceItemHolder.ActionListener itemActionListener = new DeviceItemHolder.ActionListener() {

        @Override
        public boolean onAction(View view, ItemAction action) {
            return actionListener.onItemAction(view, camera, action);
        }
    };
}
