/*
 * Receives each call the hybrid page makes to native code through HybridListener and relays most
 * of them to one proxy built from a BridgeHandler. The constructor registers three handlers with
 * that BridgeHandler, in order: a ProtocolEventAdapter, an add-device presenter from
 * NoOpBridgeListener.create, and a SettingPresenter built with the controller's session id. A few
 * calls are answered here instead. Location state is read from LocationManager, statistics are
 * parsed from JSON and passed to MtaStatisticUtils, and child-device checks start a DevicePoller
 * tied to the parent MAC string. onDestroy tears all of this down, and it leaves the proxy
 * reference null.
 */
package com.arcsoft.privarex.hybirdbridge.protocol;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;

import dalrenor.BridgeCallback;
import dalrenor.HybridListener;
import dalrenor.HybridCallBack;

import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;
import com.arcsoft.privarex.hybirdbridge.presenter.ProtocolEventAdapter;
import com.arcsoft.closeli.hybirdbridge.presenter.SettingPresenter;
import com.arcsoft.privarex.hybirdbridge.dispatch.NoOpBridgeListener;
import com.arcsoft.privarex.hybirdbridge.dispatch.presenter.DevicePoller;
import com.arcsoft.privarex.hybirdbridge.util.BridgeLog;
import com.arcsoft.privarex.stats.MtaStatisticUtils;
import com.privarex.cljsbridge.protocol.BridgeJson;
import com.privarex.cljsbridge.protocol.BridgeMessage;
import com.v2.clsdk.core.ClSdkLog;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

public class HyBirdBridgeIml implements HybridListener {
    private final String TAG = "HyBirdBridgeIml";
    /**
     * Built by BridgeHandler.createProxy from mProxyHandler and the NoOpDeviceProtocol class.
     * Nearly every bridge method below is a one-line forward to it, and onDestroy sets it to null.
     */
    private BridgeService mProtocol;
    /**
     * Every presenter created in this class is registered with this handler. onDestroy clears it
     * first, before the presenters are stopped.
     */
    private BridgeHandler mProxyHandler;
    /**
     * Kept in a field so onDestroy can call stopAll on it after the handler is cleared.
     */
    private BridgeProtocols.AddDeviceProtocol mAddProtocolPresenter;
    /**
     * Kept in a field so onDestroy can call release on it.
     */
    private BridgeProtocols.DeviceProtocol mSettingProtocolPresenter;
    private Context mContext;
    private HybridController mUIProtocol;
    private ProtocolEventAdapter mNormalPrestener;
    /**
     * Passed to each DevicePoller that checkChildDevice creates; nothing else here reads it.
     */
    public String mParentMac;

    /**
     * The handler and proxy are built before any presenter, because each register call needs
     * mProxyHandler. Both presenter null checks pass on every construction, since the fields start
     * null. The bundle is used only by SettingPresenter.
     */
    public HyBirdBridgeIml(Context context, Bundle bundle, HybridController hybridController, String parentMac) {
        this.mContext = context;
        this.mUIProtocol = hybridController;
        mParentMac = parentMac;

        mProxyHandler = new BridgeHandler();
        mProtocol = BridgeHandler.createProxy(mProxyHandler, NoOpDeviceProtocol.class);
        // This adapter is not stored in any field here; mProxyHandler is the only thing that
        // receives it.
        mProxyHandler.register(new ProtocolEventAdapter(context, hybridController));

        if (mAddProtocolPresenter == null) {
            mAddProtocolPresenter = NoOpBridgeListener.create(context, hybridController);
            mProxyHandler.register(mAddProtocolPresenter);
        }

        if (mSettingProtocolPresenter == null)
        {
            // Gets the same controller as the other presenters, plus the bundle and the
            // controller's session id read at this moment.
            mSettingProtocolPresenter = new SettingPresenter(hybridController, bundle, hybridController.getSessionId());
            mProxyHandler.register(mSettingProtocolPresenter);
            Logger.info(TAG,
                    String.format("action=[%s], class=[%s], protocol=[%s]",
                            "init setting",
                            this,
                            mSettingProtocolPresenter));
        }
    }

    /**
     * Set by checkChildDevice and overwritten on each call. onDestroy calls start on it and then
     * clears it.
     */
    DevicePoller addDelayDeviceCheckPresent;


    @Override
    public boolean receiveData(String data, HybridCallBack hybridCallBack) {
        BridgeLog.log("receiveData:"+data);

        mProtocol.receiveData(data, hybridCallBack);

        BridgeMessage message = BridgeJson.parse(data);
        if (null == message) {
            return false;
        }
        if ("message".equalsIgnoreCase(message.getType())) {
            ClSdkLog.logDebug(TAG, message.getJson().toString());
        }
        return false;
    }

    public void swipeArea(BridgeCallback bridgeCallback) {
        mProtocol.swipeArea(bridgeCallback);
    }

    public void loadPageSuccess(BridgeCallback bridgeCallback) {
        mProtocol.loadPageSuccess(bridgeCallback);
    }

    // ******************** page ********************
    @Override
    public void pushPage(BridgeCallback bridgeCallback) {
        mProtocol.pushPage(bridgeCallback);
    }

    @Override
    public void closePage(BridgeCallback bridgeCallback) {
        // Logs this instance so that closes can be matched with the instance logged by the
        // constructor.
        Logger.info(TAG, "closePage:"+this);
        mProtocol.closePage(bridgeCallback);
    }

    @Override
    public void closeToPage(BridgeCallback bridgeCallback) {
        mProtocol.closeToPage(bridgeCallback);
    }

    @Override
    public void newPage(BridgeCallback bridgeCallback) {
        mProtocol.newPage(bridgeCallback);
    }

    @Override
    public void returnPage(BridgeCallback bridgeCallback) {
        Logger.info(TAG,
                String.format("action=[%s], class=[%s], protocol=[%s]",
                        "returnPage",
                        this,
                        mProtocol));
        mProtocol.returnPage(bridgeCallback);
    }

    @Override
    public void setPageTitle(BridgeCallback bridgeCallback) {
        mProtocol.setPageTitle(bridgeCallback);
    }

    @Override
    public void openPage(BridgeCallback bridgeCallback) {
        mProtocol.openPage(bridgeCallback);
    }

    /**
     * Sent to openPage, so both page calls arrive at the same mProtocol method.
     */
    @Override
    public void openWebPage(BridgeCallback bridgeCallback) {
        mProtocol.openPage(bridgeCallback);
    }

    @Override
    public void setTheme(BridgeCallback bridgeCallback) {
        mProtocol.setTheme(bridgeCallback);
    }


    // ******************** add device ********************
    @Override
    public void addDeviceStart(BridgeCallback bridgeCallback) {
        Logger.info(TAG, "HyBirdAdapter>>>>>addDeviceStart");
        // The field is null here only if NoOpBridgeListener.create returned null. The fallback
        // uses the no-argument constructor, so that presenter gets no context or controller.
        if (mAddProtocolPresenter == null) {
            mAddProtocolPresenter = new NoOpBridgeListener();
            mProxyHandler.register(mAddProtocolPresenter);
        }

        // Forwarded only after the check, so a fallback presenter, if one was made, is already
        // registered.
        mProtocol.addDeviceStart(bridgeCallback);
    }

    @Override
    public void addDeviceWays(BridgeCallback bridgeCallback) {
        mProtocol.addDeviceWays(bridgeCallback);
    }

    /**
     * Empty: a completion reported by the page is not forwarded to mProtocol.
     */
    @Override
    public void addCompleted(BridgeCallback bridgeCallback) {
    }

    @Override
    public void qrcodeScanResult(BridgeCallback bridgeCallback) {
        mProtocol.qrcodeScanResult(bridgeCallback);
    }


    @Override
    public void currentWIFI(BridgeCallback bridgeCallback) {
        Logger.info(TAG, "HyBirdAdapter>>>>>currentWIFI");
        mProtocol.currentWIFI(bridgeCallback);
    }

    @Override
    public void changeGobackType(BridgeCallback bridgeCallback) {
        mProtocol.changeGobackType(bridgeCallback);
    }

    @Override
    public void addDeviceCancelConfirm(BridgeCallback bridgeCallback) {
        mProtocol.addDeviceCancelConfirm(bridgeCallback);
    }

    @Override
    public void adjustScreen(BridgeCallback bridgeCallback) {
        mProtocol.adjustScreen(bridgeCallback);
    }

    @Override
    public void getQrcodeStr(BridgeCallback BridgeCallback) {
        mProtocol.getQrcodeStr(BridgeCallback);
    }

    @Override
    public void addDeviceByScan(BridgeCallback bridgeCallback) {
        mProtocol.addDeviceByScan(bridgeCallback);
    }

    @Override
    public void addDeviceByRadio(BridgeCallback bridgeCallback) {
        mProtocol.addDeviceByRadio(bridgeCallback);
    }

    @Override
    public void qrcodeScan(BridgeCallback bridgeCallback) {
        mProtocol.qrcodeScan(bridgeCallback);
    }

    @Override
    public void addDeviceByWire(BridgeCallback bridgeCallback) {
        mProtocol.addDeviceByWire(bridgeCallback);
    }

    @Override
    public void getNvrList(BridgeCallback bridgeCallback) {
        mProtocol.getNvrList(bridgeCallback);
    }

    @Override
    public void addIot2Nvr(BridgeCallback bridgeCallback) {
        mProtocol.addIot2Nvr(bridgeCallback);
    }

    @Override
    public void addIot(BridgeCallback bridgeCallback) {
        mProtocol.addIot(bridgeCallback);
    }

    @Override
    public void addIotCancel(BridgeCallback bridgeCallback) {
        mProtocol.addIotCancel(bridgeCallback);
    }

    @Override
    public void addDevicesById(BridgeCallback bridgeCallback) {
        // The only forward that adds arguments: the stored context and controller travel with the
        // callback, matching the three-parameter signature in NoOpDeviceProtocol.
        mProtocol.addDevicesById(mContext, mUIProtocol, bridgeCallback);
    }

    @Override
    public void goDeviceUnbind(BridgeCallback bridgeCallback) {
        mProtocol.goDeviceUnbind(bridgeCallback);
    }

    @Override
    public void fishEyeSetting(BridgeCallback bridgeCallback) {
        mProtocol.fishEyeSetting(bridgeCallback);
    }

    // ******************** add normal device ********************

    @Override
    public void openPageToApLink(BridgeCallback bridgeCallback) {
        mProtocol.openPageToApLink(bridgeCallback);
    }

    /**
     * 关闭所有页面
     *
     * @param bridgeCallback
     */
    @Override
    public void closeAllPages(BridgeCallback bridgeCallback) {
        mProtocol.closeAllPages(bridgeCallback);
    }


    @Override
    public void bibiButtonClick(BridgeCallback bridgeCallback) {
        mProtocol.bibiButtonClick(bridgeCallback);
    }


    @Override
    public void getWIFIList(BridgeCallback bridgeCallback){
        mProtocol.getWIFIList(bridgeCallback);
    }

    /**
     * ap模式添加摄像机
     *
     * @param bridgeCallback
     */
    @Override
    public void addDeviceByApLink(BridgeCallback bridgeCallback) {
        mProtocol.addDeviceByApLink(bridgeCallback);
    }

    @Override
    public void setDeviceName(BridgeCallback bridgeCallback) {
        mProtocol.setDeviceName(bridgeCallback);
    }


    @Override
    public void checkNetworkStatus(BridgeCallback bridgeCallback) {
        mProtocol.checkNetworkStatus(bridgeCallback);
    }

    @Override
    public void stopCheckNetworkStatus(BridgeCallback bridgeCallback) {
        mProtocol.stopCheckNetworkStatus(bridgeCallback);
    }

    // ******************** add cradge device ********************

    @Override
    public void checkChildDevice(BridgeCallback bridgeCallback) {
        // Bypasses mProtocol. Each call builds a new DevicePoller from the callback and mParentMac
        // and overwrites the field, so only the latest poller is reachable from onDestroy.
        addDelayDeviceCheckPresent = new DevicePoller(bridgeCallback, mParentMac);
        addDelayDeviceCheckPresent.startWorker();
    }

    // ******************** purchase ********************
    @Override
    public void toPurchase(BridgeCallback bridgeCallback) {
        mProtocol.toPurchase(bridgeCallback);
    }

    /**
     * Empty, unlike purchaseSuccess and callMenuList, which are passed on to mProtocol.
     */
    @Override
    public void purchaseStart(BridgeCallback bridgeCallback) {}

    @Override
    public void getNativeState(BridgeCallback bridgeCallback) {
        // Answers directly instead of forwarding. The map holds one entry, locationStatus, set to
        // "1" when GPS or network location is enabled and "0" otherwise, and it is handed to the
        // callback's methods.getNativeState. Any exception, including one from reading the
        // location service, is caught and ignored, so on failure nothing is sent from here.
        try {
            HashMap data = new HashMap<>();
            data.put("locationStatus", isOpenLocation() ? "1" : "0");
            bridgeCallback.methods.getNativeState(data);
        } catch (Exception e) {
        }
    }

    /**
     * gps 或网络定位开关
     */
    public final static boolean isOpenLocation() {
        // Static, so it reaches LocationManager through IPCamApplication's application context
        // rather than mContext.
        LocationManager locationManager =
                (LocationManager) IPCamApplication.getAppContext()
                        .getSystemService(Context.LOCATION_SERVICE);
        // GPS卫星定位
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        // WLAN或移动网络定位
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // Either provider is enough. GPS off with network on yields true; only both off yields
        // false, which getNativeState turns into "0".
        if (gps || network) {
            return true;
        }

        return false;
    }


    @Override
    public void purchaseSuccess(BridgeCallback bridgeCallback) {
        mProtocol.purchaseSuccess(bridgeCallback);
    }

    @Override
    public void callMenuList(BridgeCallback bridgeCallback) {
        mProtocol.callMenuList(bridgeCallback);
    }

    @Override
    public void goBuyServiceTrial(BridgeCallback bridgeCallback) {
        mProtocol.goBuyServiceTrial(bridgeCallback);
    }

    @Override
    public void webMTA(BridgeCallback bridgeCallback) {
        // Reads subData rather than data. Keys missing from the JSON come back from optString as
        // empty strings. For example, {"statisticType":"t"} tracks event "t" with one property
        // whose key and value are both empty. Malformed JSON throws inside the try and is only
        // printed.
        String subData = bridgeCallback.subData;
        try {
            JSONObject jsonObject = new JSONObject(subData);
            String statisticType = jsonObject.optString("statisticType");
            String statisticKey = jsonObject.optString("statisticKey");
            String statisticValue = jsonObject.optString("statisticValue");
            Properties properties = new Properties();
            properties.put(statisticKey, statisticValue);
            MtaStatisticUtils.trackEvent(statisticType, properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ******************** setting ********************

    @Override
    public void getPageParams(BridgeCallback bridgeCallback) {
        mProtocol.getPageParams(bridgeCallback);
    }

    @Override
    public void getCurrentSetting(BridgeCallback bridgeCallback) {
        mProtocol.getCurrentSetting(bridgeCallback);
    }

    @Override
    public void useScene(BridgeCallback bridgeCallback) {
        mProtocol.useScene(bridgeCallback);
    }

    @Override
    public void renameDevice(BridgeCallback bridgeCallback) {
        mProtocol.renameDevice(bridgeCallback);
    }

    @Override
    public void canSetting(BridgeCallback bridgeCallback) {
        mProtocol.canSetting(bridgeCallback);
    }

    @Override
    public void saveSetting(BridgeCallback bridgeCallback) {
        mProtocol.saveSetting(bridgeCallback);
    }

    @Override
    public void getOnLine(BridgeCallback bridgeCallback) {
        mProtocol.getOnLine(bridgeCallback);
    }

    @Override
    public void getTimezoneOffset(BridgeCallback bridgeCallback) {
        mProtocol.getTimezoneOffset(bridgeCallback);
    }

    @Override
    public void sdCardStatus(BridgeCallback bridgeCallback) {
        // The page's sdCardStatus is mapped onto sdCardStatus2, the device protocol's name for SD
        // card storage info.
        mProtocol.sdCardStatus2(bridgeCallback);
    }

    @Override
    public void sdCardFormat(BridgeCallback bridgeCallback) {
        mProtocol.sdCardFormat(bridgeCallback);
    }

    @Override
    public void cloudFormat(BridgeCallback bridgeCallback) {
        mProtocol.cloudFormat(bridgeCallback);
    }

    @Override
    public void cameraScanWifiList(BridgeCallback bridgeCallback) {
        mProtocol.cameraScanWifiList(bridgeCallback);
    }

    @Override
    public void deleteDevice(BridgeCallback bridgeCallback) {
        mProtocol.deleteDevice(bridgeCallback);
    }

    @Override
    public void rebootDevice(BridgeCallback bridgeCallback) {
        mProtocol.rebootDevice(bridgeCallback);
    }

    @Override
    public void updateFirmware(BridgeCallback bridgeCallback) {
        mProtocol.updateFirmware(bridgeCallback);
    }


    @Override
    public void pageCanGoBack(BridgeCallback bridgeCallback) {
        mProtocol.pageCanGoBack(bridgeCallback);
    }

    @Override
    public void indicatorLight(BridgeCallback bridgeCallback) {
        mProtocol.indicatorLight(bridgeCallback);
    }

    @Override
    public void statusLight(BridgeCallback bridgeCallback) {
        mProtocol.statusLight(bridgeCallback);
    }

    @Override
    public void recordTime(BridgeCallback bridgeCallback) {
        mProtocol.recordTime(bridgeCallback);
    }

    @Override
    public void addDoorBell(BridgeCallback bridgeCallback) {
        mProtocol.addDoorBell(bridgeCallback);
    }

    @Override
    public void PIRSensitivity(BridgeCallback bridgeCallback) {
        mProtocol.PIRSensitivity(bridgeCallback);
    }

    @Override
    public void PIRStatus(BridgeCallback bridgeCallback) {
        mProtocol.PIRStatus(bridgeCallback);
    }

    @Override
    public void bellRing(BridgeCallback bridgeCallback) {
        mProtocol.bellRing(bridgeCallback);
    }

    @Override
    public void talkVolume(BridgeCallback bridgeCallback) {
        mProtocol.talkVolume(bridgeCallback);
    }



    /**
     * Clears mProxyHandler, then stops and releases the presenters, then nulls mProtocol. After
     * this every forwarding method would dereference null, so this must be the last call made on
     * the object.
     */
    public void onDestroy() {

        mProxyHandler.clear();
        mProxyHandler = null;

        if (mAddProtocolPresenter!=null) {
            mAddProtocolPresenter.stopAll();
        }
        mAddProtocolPresenter = null;

        if (mSettingProtocolPresenter!=null) {
            mSettingProtocolPresenter.release();
        }
        mSettingProtocolPresenter = null;


        mProtocol = null;

        // If checkChildDevice made a poller, its start method is called here and the reference is
        // dropped.
        if (addDelayDeviceCheckPresent != null) {
            addDelayDeviceCheckPresent.start();
            addDelayDeviceCheckPresent = null;
        }
    }

    /**
     * From here to the end the overrides have empty bodies. These page calls are accepted and
     * return without touching mProtocol or any presenter.
     */
    @Override
    public void toNativePage(BridgeCallback bridgeCallback) {

    }

    @Override
    public void unSubShare(BridgeCallback bridgeCallback) {

    }

    @Override
    public void backHome(BridgeCallback bridgeCallback) {
    }

    @Override
    public void locationSourceSettings(BridgeCallback bridgeCallback) {
    }

    @Override
    public void goRootWIFI(BridgeCallback bridgeCallback) {

    }

    @Override
    public void logout(BridgeCallback bridgeCallback) {

    }

    @Override
    public void getCurrentWifiInfo(BridgeCallback bridgeCallback) {

    }

    @Override
    public void switchCruiseMode(BridgeCallback bridgeCallback) {

    }

    @Override
    public void switchVideoAdjust(BridgeCallback bridgeCallback) {

    }

    @Override
    public void deviceSettingStart(BridgeCallback bridgeCallback) {

    }

    @Override
    public void viewTimeline(BridgeCallback bridgeCallback) {
    }

    @Override
    public void needUpdateService(BridgeCallback bridgeCallback) {

    }

}
