/*
 * Drives wired device binding from the hybrid bridge. It parses JSON bodies from BridgeCallback
 * requests, reports scanned identifiers back with an added flag, and binds a device either
 * directly through IOTDeviceManager or through the relay bindWiredCamera API. The entry points
 * addDeviceByWire and addDeviceByMac store the callback and srcId, build apPresenter through
 * PresenterFactory, start it, launch binding and then call begin. Both binding paths report
 * outcomes through notifyBindResult. The fields callback, srcId and apPresenter must be set before
 * binding starts, because the background task and the relay callback read them later.
 */
package com.arcsoft.closeli.hybirdbridge.device;

import android.content.Context;
import android.text.TextUtils;

import com.arcsoft.privarex.adddevice.stats.CheckIdManager;
import com.arcsoft.privarex.adddevice.stats.CountryCodeHelper;
import com.arcsoft.privarex.adddevice.stats.SetupEventReporter;
import com.arcsoft.privarex.fulllink.model.CLGPDSetupMessage;
import com.arcsoft.privarex.hybirdbridge.dispatch.BridgeCallbacks.ConnectionCallback;
import com.arcsoft.closeli.hybirdbridge.dispatch.presenter.AddResult;
import com.arcsoft.privarex.hybirdbridge.dispatch.presenter.DeviceItem;
import com.arcsoft.privarex.hybirdbridge.dispatch.presenter.PresenterFactory;
import com.arcsoft.privarex.hybirdbridge.protocol.HybridController;
import com.arcsoft.privarex.hybirdbridge.util.BridgeJsonUtils;
import com.arcsoft.privarex.hybirdbridge.util.BridgeLog;
import com.arcsoft.privarex.utils.RegexUtils;
import com.privarex.task.BackgroundTask;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.account.ServiceProxyHandler;
import com.v2.clhttpclient.api.model.BindWiredCameraInfoResult;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.api.ApiManager;
import com.v2.clsdk.core.util.LocaleUtils;
import com.v2.clsdk.iot.IOTDeviceManager;
import com.v2.clsdk.iot.model.IOTHttpResponse;

import dalrenor.BridgeCallback;
import dalrenor.HybridConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WiredDeviceBindModule extends BaseDevicePresenter implements ConnectionCallback{
    /**
     * Replaced with a fresh empty list at the start of each qrcodeScanResult call.
     */
    ArrayList<DeviceItem> devices;

    public WiredDeviceBindModule(Context context, HybridController protocol) {
        super(context, protocol);
    }



    @Override
    public void qrcodeScan(BridgeCallback offset) {
        JSONObject obj = BridgeJsonUtils.parseBody(offset);
        if (obj == null)
            return;

        // Default offset. When the key is absent, optString yields an empty string and
        // Float.valueOf throws; the catch then keeps 0.5.
        float offsetFloat = .5f;
        try {
            offsetFloat = Float.valueOf(obj.optString("offSet"));
        } catch (Exception e) {

        }

        // Forwards the parsed offset to the protocol along with an empty BindCallback instance.
        protocol.onProgress(new BindCallback() {
        }, offsetFloat);
    }

    @Override
    public void qrcodeScanResult(BridgeCallback callback) {
        // The list and the callback are reset before parsing, so they are replaced even when the
        // body fails to parse and the method returns early.
        devices = new ArrayList<>();
        this.callback = callback;
        JSONObject obj = BridgeJsonUtils.parseBody(callback);
        if (obj == null)
            return;

        String scanResult = obj.optString("scanResult");
        // Passing true selects the qrcodeScanResult reply rather than the qrcodeScan reply.
        reportScanResult(scanResult, callback, true);
    }

    @Override
    public void addDeviceByWire(BridgeCallback callback) {

        JSONObject json = BridgeJsonUtils.parseBody(callback);
        if (json == null) {

            return;
        }
        this.callback = callback;
        // Strips the literal prefix so srcId holds the bare identifier; addDeviceByMac prepends
        // the same prefix for the presenter's srcId.
        srcId = json.optString("deviceId").replaceAll("xxxxS_","");
        int deviceType = json.optInt("deviceTypeCode");

        // A new presenter is created on each call and replaces any previous one.
        apPresenter = PresenterFactory.create(deviceType, protocol.isReady(), 0);
        apPresenter.setBusy(12==deviceType);

        // When the protocol is ready, the presenter's srcId comes from the session id. On the
        // direct path, bindDeviceToCloud later sets it to the normalized MAC on its background
        // thread.
        if(protocol.isReady())
            apPresenter.setSrcId(protocol.getSessionId());
        apPresenter.start(HybridConstants.AddDeviceType.AddByWire, this);

        // Types 1000 and 12 bind directly on a background task; every other type goes through the
        // relay bindWiredCamera call.
        boolean directBinding = 1000 == deviceType || 12==deviceType;
        if (directBinding) {
            bindDeviceToCloud(deviceType);
        } else {
            startBinding();
        }
        // begin runs after binding is launched. The direct bind is asynchronous, so it may still
        // be running at this point.
        apPresenter.begin();

    }

    /**
     * Binds by raw MAC without a JSON body. The type is fixed to 1001 and statusOnly is set. The
     * presenter gets the prefixed id, while the field srcId keeps the bare MAC that the relay call
     * sends.
     */
    public void addDeviceByMac(String mac, BridgeCallback callback){

        this.callback = callback;
        statusOnly = true;
        String srcId = "xxxxS_"+mac;
        this.srcId =  mac;
        int deviceType = 1001;
        apPresenter = PresenterFactory.create(deviceType, protocol.isReady(), 0);
        apPresenter.setBusy(false);

        apPresenter.setSrcId(srcId);
        apPresenter.start(HybridConstants.AddDeviceType.AddByWire, this);

        startBinding();
        apPresenter.begin();
    }

    /**
     * Held so release can cancel a pending direct bind; only bindDeviceToCloud assigns it.
     */
    private BackgroundTask<Void, Void, IOTHttpResponse> bindTask;

    /**
     * Builds one map per identifier, each with key mac. A value isAdded of "0" or "1" is included
     * only when the input contains a colon. Example: "A1:B2" gives two maps carrying mac and
     * isAdded. Input without a colon yields a single map holding just mac, and that value also
     * becomes the current srcId through setSrcId.
     */
    public void reportScanResult(String scanResult, BridgeCallback callback,boolean isScanResult) {

        String[] macList;
        HashMap<String, Integer> addedList = null;

        if (scanResult.contains(":")) {
            macList = scanResult.split(":");
            addedList = checkAddedDevices(macList);
        } else {
            macList = new String[]{scanResult};
            setSrcId(scanResult);
        }

        ArrayList<Map<String,String>> resultList = new ArrayList<>();
        Map<String,String> resultMap = null;

        for (String mac : macList) {

            resultMap = new HashMap<String,String>();
            if (addedList != null) {
                resultMap.put("mac",mac);
                // This lookup cannot miss, because checkAddedDevices seeded every uppercased entry
                // with 0.
                int added = addedList.get(mac.toUpperCase());
                resultMap.put("isAdded",String.valueOf(added));
            } else {
                resultMap.put("mac",mac);
            }
            resultList.add(resultMap);
        }

        try {
            // Both replies carry result code "0"; a JSONException is only printed.
            if(isScanResult){
                callback.methods.qrcodeScanResult("0", resultList);
            } else {
                callback.methods.qrcodeScan("0", null,resultList);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Maps each uppercased entry to 0, then sets it to 1 when a known device's srcId ends with it.
     * Only the last 12 characters of a srcId are compared, so "PFX112233AABBCC" matches a scanned
     * "112233aabbcc", and entries of any other length never match. Devices whose srcId is empty or
     * shorter than 12 characters are skipped.
     */
    private HashMap<String, Integer> checkAddedDevices(String[] macList) {
        HashMap<String, Integer> addedList = new HashMap<>();
        for (String mac : macList) {
            addedList.put(mac.toUpperCase(), 0);
        }

        List<CameraDevice> deviceList = DeviceManager.getInstance().getDeviceList();
        for (CameraDevice device : deviceList) {
            if (!TextUtils.isEmpty(device.getSrcId()) && device.getSrcId().length() >= 12) {
                String srcId = device.getSrcId().substring(device.getSrcId().length() - 12).toUpperCase();
                if (addedList.containsKey(srcId)) {
                    addedList.put(srcId, 1);
                }
            }
        }

        return addedList;
    }

    /**
     * Runs the direct bind on a BackgroundTask and reports the outcome through notifyBindResult
     * once the task finishes.
     */
    private void bindDeviceToCloud(final int deviceType) {
        bindTask = new BackgroundTask<Void, Void, IOTHttpResponse>() {
            @Override
            protected IOTHttpResponse doInBackground(Void... params) {
                String macAddress = srcId;
                BridgeLog.log("macAddress is : " + macAddress);
                // Returning null here makes onPostExecute report result code 1.
                if (TextUtils.isEmpty(macAddress)) {
                    BridgeLog.log("macAddress is null");
                    return null;
                }

                // Colon-separated input is joined and cut to 12 characters, so "11:22:33:44:55:66"
                // becomes "112233445566". Input without colons is used as is.
                if (macAddress.contains(":")) {
                    String[] pairs = macAddress.split(":");
                    String tmpMacAddress = "";
                    for (int i = 0; i < pairs.length; i++) {
                        tmpMacAddress += pairs[i];
                    }

                    if (tmpMacAddress.length() > 12) {
                        tmpMacAddress = tmpMacAddress.substring(0, 12);
                    }

                    macAddress = tmpMacAddress;
                }

                // Only the presenter gets the normalized value; notifications still send the
                // unmodified field srcId.
                apPresenter.setSrcId(macAddress);
                IOTHttpResponse response;
                // Type 12 goes to addDoorLock; every other direct type goes to bindGateway.
                if(12==deviceType){
                    response = IOTDeviceManager.getInstance().addDoorLock(macAddress, "a5");
                }else{
                    response = IOTDeviceManager.getInstance().bindGateway(macAddress, "a5");
                }
                return response;
            }

            @Override
            protected void onPostExecute(IOTHttpResponse response) {
                // A missing response or an empty code is reported as result 1.
                if (response == null || TextUtils.isEmpty(response.getCode())) {
                    notifyBindResult(1,srcId, null);
                    return;
                }

                // Code 0 is only logged; this path sends no notifyBindResult on success.
                if (Integer.valueOf(response.getCode()) == 0) {
                    BridgeLog.log("bindGateway success!");
                } else {

                    BridgeLog.log("bindGateway return value is : " + response.getCode() + " , sData is " + response.getMsg());
                    if(Integer.valueOf(response.getCode()) == 5019){
                        String account = response.getMsg();
                        if (!TextUtils.isEmpty(account) && account.length() == 11) {
                            account = account.substring(0, 3) + "****" + account.substring(7);
                        }
                        if (!TextUtils.isEmpty(account) && RegexUtils.isValidEmail(account)) {
                            String[] tmps = account.split("@");
                            if (tmps[0].length() == 1) {
                                account = "*" + "@" + tmps[1];
                            } else if (tmps[0].length() == 2) {
                                account = tmps[0].substring(0, 1) + "*" + "@" + tmps[1];
                            } else {
                                account = tmps[0].substring(0, 1) + "***" + tmps[0].substring(tmps[0].length() - 1, tmps[0].length()) + "@" + tmps[1];
                            }
                        }

                        notifyBindResult(Integer.valueOf(response.getCode()),srcId, account);
                    } else {
                        notifyBindResult(Integer.valueOf(response.getCode()),srcId, null);
                        BridgeLog.log("添加失败， 错误码 ：" + response.getCode() + "\n" + response.getMsg());
                    }
                }
            }
        }.execute();
    }

    /**
     * Guards the relay path. An empty srcId returns with no result at all, and a missing short
     * token is reported as -1 before any network call.
     */
    private void startBinding() {
        String macAddress = srcId;
        BridgeLog.log("macAddress is : " + macAddress);
        if (TextUtils.isEmpty(macAddress)) {
            BridgeLog.log("bindC20TypeCamera macAddress is null");
            return;
        }

        String shortToken = CloudManager.getInstance().getShortToken();
        if (TextUtils.isEmpty(shortToken)) {
            notifyBindResult(-1, srcId,null);
            BridgeLog.log("token is null!");
            return;
        }
        BridgeLog.log("shortToken is available");

        // The region code from CheckIdManager is forwarded; when it is empty, bindWiredCamera
        // treats it as "".
        String regionCode = CheckIdManager.getInstance().getCheckId2();
        bindWiredCamera(regionCode);
    }

    private void bindWiredCamera(String regionCode) {
        if (TextUtils.isEmpty(regionCode)) {
            regionCode = "";
        }
        // The locale sent to the relay is the prefixed locale with the region code appended.
        String locale = LocaleUtils.getLocaleWithPrefix(true) + regionCode;
        BridgeLog.log("locale:" + locale);


        // The request id is set on the shared login/register handler and cleared to "" only once a
        // non-null result arrives.
        ServiceProxyHandler.loginRegisterApi.setRequestId(CLGPDSetupMessage.requestId);

        BridgeLog.log("BindWiredCameraInfo mMac is : " + srcId);

        ApiManager.getInstance().getRelayApi().bindWiredCamera(CountryCodeHelper.getCountryCode(), srcId, "a5", locale,
                new ResultCallback<BindWiredCameraInfoResult>() {
                    @Override
                    public void onResult(BindWiredCameraInfoResult result) {
                        // A null result is only logged and reported to the stats reporter as -1;
                        // the web side gets no result from this branch.
                        if (result == null) {
                            BridgeLog.log("BindWiredCameraInfo return value is null");
                            SetupEventReporter.getInstance().reportWireResult(-1);
                            return;
                        }

                        SetupEventReporter.getInstance().reportWireResult(result.getFailflag());
                        ServiceProxyHandler.loginRegisterApi.setRequestId("");
                        BridgeLog.log("BindWiredCameraInfo return value is : " + result.getFailflag() + " ," +
                                " sData is " + result.getData()+"mac is "+srcId);

                        // Fail flag 0 and 5018 send no notification. 5024 and any other nonzero
                        // flag are passed through unchanged, and 5019 gets the same masking as the
                        // direct path.
                        if (result.getFailflag() == 0) {
                            BridgeLog.log("BindWiredCameraInfo success!");
                        } else if (result.getFailflag() == 5018) {
                            // 5018: no result is reported
                        } else if (result.getFailflag() == 5024) {
                            notifyBindResult(result.getFailflag(),srcId, null);
                        } else if (result.getFailflag() == 5019) {
                            String account = result.getExtra();
                            if (!TextUtils.isEmpty(account) && account.length() == 11) {
                                account = account.substring(0, 3) + "****" + account.substring(7);
                            }
                            if (!TextUtils.isEmpty(account) && RegexUtils.isValidEmail(account)) {
                                String[] tmps = account.split("@");
                                if (tmps[0].length() == 1) {
                                    account = "*" + "@" + tmps[1];
                                } else if (tmps[0].length() == 2) {
                                    account = tmps[0].substring(0, 1) + "*" + "@" + tmps[1];
                                } else {
                                    account = tmps[0].substring(0, 1) + "***" + tmps[0].substring(tmps[0].length() - 1, tmps[0].length()) + "@" + tmps[1];
                                }
                            }

                            notifyBindResult(result.getFailflag(),srcId, account);
                        } else {
                            notifyBindResult(result.getFailflag(),srcId, null);
                            BridgeLog.log("添加失败， 错误码 ：" + result.getFailflag());
                        }
                    }
                });
    }

    /**
     * Packs the code, the id and an optional message into an AddResult tagged AddByWire, then
     * hands it to the inherited onResult.
     */
    private void notifyBindResult(int result , String srcId,String message) {
        AddResult addResult = new AddResult();
        addResult.addWay = HybridConstants.AddDeviceType.AddByWire;
        addResult.resultCode = result;
        addResult.srcId = srcId;
        addResult.message = message;
        onResult(addResult);
    }


    /**
     * Empty interface; qrcodeScan passes an anonymous instance of it to onProgress.
     */
    public interface BindCallback {

    }

    /**
     * Runs the base release first, then cancels any pending direct-bind task. The relay callback
     * is not cancelled here.
     */
    @Override
    public void release() {
        super.release();

        if(bindTask!=null) {
            bindTask.cancel(true);
            bindTask = null;
        }
    }
}
