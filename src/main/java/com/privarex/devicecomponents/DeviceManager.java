/*
 * Keeps an in-memory cache of cameras, including child cameras behind a relay, in one static list.
 * It fills the cache from the local database, the cloud device list, a relay's sub-device list or
 * an SMB device list, and persists it back to the database. One listener registered with
 * CameraManager turns camera events (add, delete, update progress, status, online and offline)
 * into changes on cached devices, then forwards copies or clones to the single static
 * DeviceCallback. Order among siblings is a linked chain: each device's sortId holds the srcId of
 * the device before it, and sortDeviceList rebuilds list order from that chain. Each change stamps
 * lastUpdateTimes so refreshDeviceList(TYPE_CHANGED) can report only devices changed after a
 * caller's timestamp.
 */
package com.privarex.devicecomponents;

import android.content.ContentResolver;
import android.content.Context;
import android.text.TextUtils;

import com.arcsoft.privarex.CloudApiManager;
import com.stream.session.CameraManager;
import com.e.a.camera.CameraEventListener;
import com.e.a.camera.StreamInfo;
import com.camera.app.model.DownloadProgress;
import com.camera.app.model.TaggedValue;
import com.camera.app.model.CameraOnlineInfo;
import com.camera.app.model.XmppSettingsRequest;
import com.camera.app.model.XmppUpdateResponse;
import com.camera.app.stream.StreamUrls;
import com.privarex.analytics.Analytics;
import com.privarex.task.BackgroundTask;
import com.privarex.devicecomponents.database.CameraInfoHelper;
import com.privarex.devicecomponents.database.DeviceDBManager;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.api.cloud.DeviceShareApi;
import com.v2.clhttpclient.api.model.GetDeviceListResult;
import com.v2.clhttpclient.api.model.GetRelayIpInfoListResult;
import com.v2.clhttpclient.api.model.SMBGetDeviceListResult;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clsdk.CLSDKClient;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.cloud.timeline.DeviceTimelineManager;

import java.lang.ref.WeakReference;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class DeviceManager {

    /**
     * Milliseconds of the last change seen per srcId. Keys are whatever id the event carried,
     * which for channel events can be the parent's srcId rather than the child's. It is static,
     * and clear() leaves it untouched.
     */
    private static ConcurrentHashMap<String, Long> lastUpdateTimes = new ConcurrentHashMap<>();
    /**
     * Static, so the listener set through any instance is the one every event and load result is
     * delivered to.
     */
    private static DeviceCallback eventListener;

    /**
     * Built lazily by getInstance and reset to null by clear(), so the next getInstance call
     * builds a new manager that registers a new camera listener.
     */
    private static DeviceManager instance = null;
    private BackgroundTask<Void, Void, List<CameraDevice>> serverListTask;
    private static BackgroundTask<Void, Void, List<CameraDevice>> deviceListTask;
    /**
     * Held weakly; every database and analytics step checks contextRef and contextRef.get() first
     * and skips its work when the Context is gone.
     */
    private WeakReference<Context> contextRef;
    /**
     * The shared device cache for all instances. Top-level devices have an empty relaySrcId, and
     * children carry their relay's srcId. Siblings are ordered by their sortId chain.
     */
    private static List<CameraDevice> devices = new ArrayList<>();
    /**
     * srcId of the delete event being handled. It is empty when no delete is in progress, and
     * resetProcessingDeviceId restores the empty value.
     */
    private String mCurrentProcessDeviceId = "";
    /**
     * Ids passed to every cloud getDeviceList call made here, as that call's ignore list.
     */
    private ArrayList<String> ignoredDeviceIds = new ArrayList<String>() {{
        add("999");
    }};

    /**
     * Receives camera events from CameraManager for as long as this manager is registered, which
     * is from construction until clear().
     */
    private CameraEventListener cameraEventListener = new CameraEventListener() {
        // Each event is first passed unchanged to onRequestCompleted, then dispatched by type.
        // Branches that change a cached device notify with a clone and stamp lastUpdateTimes.
        @Override
        public void onCameraMessage(CameraEventListener.CameraEventType event, Object obj, Map<String, String> metaData) {
            if (eventListener != null) {
                eventListener.onRequestCompleted(event, obj, metaData);
            }
            // A channel number in the metadata means a child was added behind relay obj. In that
            // case only that relay's sub-list is fetched; otherwise the full account list is
            // fetched.
            if (event == CameraEventListener.CameraEventType.AddNewCamera) {
                final String deviceId = String.valueOf(obj);
                if (deviceListTask != null) {
                    deviceListTask.cancel(true);
                    deviceListTask = null;
                }
                // With a channel, deviceId is passed as the parent filter, so
                // parseDeviceListResult merges only that relay's children. A null filter reloads
                // the top-level list.
                getCameraInfosFromServer(TextUtils.isEmpty(extractChannelNo(metaData)) ? null : deviceId,
                        new DeviceListCallback() {
                            @Override
                            public void onDevicesLoaded(List<CameraDevice> devices) {
                                ClSdkLog.logInfo("DeviceComponents", "AddNewCamera:" + DeviceManager.devices.size());
                                if (eventListener != null) {
                                    if (!TextUtils.isEmpty(extractChannelNo(metaData))) {
                                        eventListener.onStatusCode(deviceId, updateSubRelayCount(deviceId));
                                    }
                                    eventListener.showMessage(resolveSrcIdFromMap(deviceId, metaData));
                                }

                                // Every cached device is stamped, not only the new one, because
                                // the reload may have changed any of them.
                                for (CameraDevice camera : DeviceManager.devices) {
                                    lastUpdateTimes.put(camera.getSrcId(), System.currentTimeMillis());
                                }

                            }
                        });
            } else if (event == CameraEventListener.CameraEventType.DeleteCamera) {
                // The resolved id is the child's srcId when a channel is given, or "" when no such
                // child is cached. An empty id matches the idle value of mCurrentProcessDeviceId,
                // so handling stops at the duplicate check without a reset.
                ClSdkLog.logInfo("DeviceComponents", "process delete message sent by xmpp");
                String deletedDeviceId = String.valueOf(obj);
                deletedDeviceId = resolveSrcIdFromMap(deletedDeviceId, metaData);
                ClSdkLog.logInfo("DeviceComponents", "process delete message sent by xmpp deviceId = " + deletedDeviceId);
                if (mCurrentProcessDeviceId.equalsIgnoreCase(deletedDeviceId)) {
                    ClSdkLog.logInfo("DeviceComponents", "mCurrentProcessDeviceId equalsIgnoreCase");
                    return;
                }
                // The name and isPrivateShare are read from the camera before removeDevice takes
                // it out of the list, so the listener still receives them afterwards.
                mCurrentProcessDeviceId = deletedDeviceId;
                final CameraDevice camera = findDeviceBySrcId(null, deletedDeviceId);
                if (camera != null) {
                    String name = camera.getName();

                    removeDevice(deletedDeviceId);
                    // For a child removal, obj is the relay's id. The relay's sub-relay count is
                    // recomputed after removal and reported through onStatusCode.
                    if (!TextUtils.isEmpty(extractChannelNo(metaData))) {
                        updateSubRelayCount(String.valueOf(obj));
                        if (eventListener != null) {
                            eventListener.onStatusCode(String.valueOf(obj), updateSubRelayCount(String.valueOf(obj)));
                        }
                    }

                    if (eventListener != null) {
                        ClSdkLog.logInfo("DeviceComponents", "notify removeDevice");
                        eventListener.onSessionResult(deletedDeviceId, name, camera.isPrivateShare());
                    }

                    lastUpdateTimes.put(deletedDeviceId, System.currentTimeMillis());
                }

                resetProcessingDeviceId();
            } else if (event == CameraEventListener.CameraEventType.ServiceUpgraded ||
                    event == CameraEventListener.CameraEventType.ServiceExpired) {
                // These events carry the did, not the srcId, so the lookup uses findDeviceByDid.
                // Nothing is notified or stamped when the did is unknown.
                String did = String.valueOf(obj);
                CameraDevice camera = findDeviceByDid(did);

                if (eventListener != null && camera != null) {
                    eventListener.onDeviceRemoved((CameraDevice) camera.clone());
                    lastUpdateTimes.put(camera.getSrcId(), System.currentTimeMillis());
                }

            } else if (event == CameraEventListener.CameraEventType.DownloadProgress) {
                // A positive channel number means progress for a child. The child is found by the
                // parent's srcId plus the channel. The timestamp, however, is keyed by the parent
                // srcId from the message even when no camera was found.
                DownloadProgress progressInfo = (DownloadProgress) obj;
                CameraDevice camera;
                if (progressInfo.getChannelNo() > 0) {
                    camera = findDeviceByParentAndChannel(progressInfo.getSrcId(), String.valueOf(progressInfo.getChannelNo()));
                } else {
                    camera = findDeviceBySrcId(null, progressInfo.getSrcId());
                }
                if (camera != null) {
                    camera.onUpdateProgress(progressInfo);
                    if (eventListener != null) {
                        eventListener.onDeviceOnline((CameraDevice) camera.clone());
                    }
                }

                lastUpdateTimes.put(progressInfo.getSrcId(), System.currentTimeMillis());
            } else if (event == CameraEventListener.CameraEventType.UpdatingCamera) {
                // The response srcId is mapped to a child srcId through the metadata channel
                // before lookup. The timestamp below still uses the unmapped id.
                XmppUpdateResponse response = (XmppUpdateResponse) obj;

                String deviceId = resolveSrcIdFromMap(response.getSrcId(), metaData);
                CameraDevice camera = findDeviceBySrcId(null, deviceId);

                // Code -1073741566 marks the update failed and sets device status 5. Code
                // -1073741564 marks it completed and logs a successful firmware-update analytics
                // event. Code -1 marks it failed only when the camera is not already installing.
                if (response.getResponse() == -1073741566) {

                    if (camera != null) {
                        camera.onUpdateFailed();
                        camera.setDeviceStatus(5);
                    }

                } else if (response.getResponse() == -1073741564) {
                    if (camera != null) {
                        camera.markUpdateCompleted();

                        if (contextRef != null && contextRef.get() != null) {
                            Map<String, String> analytics = new HashMap<>();
                            analytics.put("result", "true");

                            Analytics.getInstance().logEvent(contextRef.get(), "Screen_result_FW_update_in_setup", analytics, 1);
                        }

                    }
                } else if (response.getResponse() == -1) {
                    if (camera != null && !camera.isUpdateInstalling()) {
                        camera.onUpdateFailed();
                    }
                }

                if (eventListener != null && camera != null) {
                    eventListener.onDeviceResult((CameraDevice) camera.clone(), response);
                }
                lastUpdateTimes.put(response.getSrcId(), System.currentTimeMillis());
            } else if (event == CameraEventListener.CameraEventType.CameraMessage) {
                // The sub-command is chosen by StreamInfo.getWidth(). The same obj is then cast to
                // XmppSettingsRequest or TaggedValue, so it must be an instance of both types.
                // Integer.parseInt throws NumberFormatException when the parameter is not numeric.
                if (obj instanceof StreamInfo) {
                    StreamInfo cmd = (StreamInfo) obj;
                    // Ignored while the camera is installing an update. A parameter of 0 sets
                    // status 1 only when the current status was set off by an update.
                    if (cmd.getWidth() == 4098) {
                        XmppSettingsRequest request = (XmppSettingsRequest) obj;
                        String deviceId = resolveSrcIdFromMap(request.getSourceId(), metaData);
                        CameraDevice camera = findDeviceBySrcId(null, deviceId);
                        if (camera != null && !camera.isUpdateInstalling()) {
                            int paramValue = Integer.parseInt(String.valueOf(request.getParams()));

                            if (paramValue == 0 && camera.isDeviceStatusOffByUpdate()) {
                                camera.setDeviceStatus(1);
                            }

                            if (eventListener != null) {
                                eventListener.onDeviceCodeChanged((CameraDevice) camera.clone(), paramValue);
                            }
                        }

                        lastUpdateTimes.put(request.getSourceId(), System.currentTimeMillis());
                    } else if (cmd.getWidth() == 1816) {
                        XmppSettingsRequest request = (XmppSettingsRequest) obj;

                        String deviceId = resolveSrcIdFromMap(request.getSourceId(), metaData);
                        CameraDevice camera = findDeviceBySrcId(null, deviceId);
                        if (camera != null) {
                            int paramValue = Integer.parseInt(String.valueOf(request.getParams()));

                            if (paramValue != camera.getDeviceStatus()) {
                                camera.setDeviceStatus(paramValue);

                                if (eventListener != null) {
                                    if (paramValue == 1) {
                                        eventListener.onDeviceChanged((CameraDevice) camera.clone());
                                    } else {
                                        eventListener.onDeviceAdded((CameraDevice) camera.clone());
                                    }
                                }

                            }

                            lastUpdateTimes.put(camera.getSrcId(), System.currentTimeMillis());
                        }
                    } else if (cmd.getWidth() == 1813) {
                        TaggedValue deviceStatus = (TaggedValue) obj;

                        int paramValue = Integer.parseInt(String.valueOf(deviceStatus.getValue()));
                        String deviceId = resolveSrcIdFromMap(deviceStatus.getSrcId(), metaData);
                        CameraDevice camera = findDeviceBySrcId(null, deviceId);
                        if (camera != null) {
                            camera.setBusy(paramValue == 1);
                            if (eventListener != null) {
                                eventListener.onDeviceOffline((CameraDevice) camera.clone());
                            }
                        }

                        lastUpdateTimes.put(deviceStatus.getSrcId(), System.currentTimeMillis());
                    }
                }
            } else if (event == CameraEventListener.CameraEventType.AddNewCameraError) {
                // obj must be a JSONObject; it is forwarded as is to onJsonReceived.
                JSONObject jsonObj = (JSONObject) obj;
                if (eventListener != null) {
                    eventListener.onJsonReceived(jsonObj);
                }

            }
        }

        // Nothing changes unless both a camera is found and a listener is set. A camera already
        // busy and online is left alone. Otherwise it is marked awake and online, persisted and
        // stamped.
        @Override
        public void onCameraOnline(String srcId, String did, Object info) {
            final CameraDevice camera = findDeviceForEvent(srcId, info);
            if (camera != null && eventListener != null) {
                ClSdkLog.logInfo("DeviceComponents", String.format("onCameraOnline:isOnline=[%s], sleepOn=[%s]", camera.isOnline(), camera.isDormant()));
                if (camera.isBusy() && camera.isOnline()) {
                    return;
                }
                // The timeline region cache for this srcId is dropped before the state changes.
                DeviceTimelineManager.clearRegionCache(srcId);

                camera.setDormant(false);
                camera.setOnline(true);
                // When an update was installing or downloading, the progress records are reset:
                // progress gets a fresh UpdateProgress, and download starts again at 0 of 100 for
                // the camera's channel.
                if (UpdateInfoManager.getInstance().isInstalling(srcId) || UpdateInfoManager.getInstance().isDownloading(srcId)) {
                    UpdateInfoManager.getInstance().putProgressInfo(srcId, new UpdateProgress(srcId));
                    UpdateInfoManager.getInstance().putDownloadInfo(srcId, DownloadProgress.create(srcId, 0L, 100L, camera.getChannelNoInt()));
                }

                eventListener.onDeviceValueChanged(camera, info);
                if (contextRef != null && contextRef.get() != null) {
                    DeviceDBManager.getInstance().saveCameras(contextRef.get(), camera);
                }
                lastUpdateTimes.put(srcId, System.currentTimeMillis());
            }
        }

        // The camera is marked offline and awake, then persisted, only when srcId is at least as
        // long as did. The same comparison is passed to onDeviceFlagChanged as its flag.
        @Override
        public void onCameraOffline(String srcId, String did, Object info) {
            CameraDevice camera = findDeviceForEvent(srcId, info);
            if (srcId.length() >= did.length()) {
                if (camera != null) {
                    camera.setDormant(false);
                    camera.setOnline(false);
                    if (contextRef != null && contextRef.get() != null) {
                        DeviceDBManager.getInstance().saveCameras(contextRef.get(), camera);
                    }
                }
            }

            if (camera != null && eventListener != null) {
                eventListener.onDeviceFlagChanged(camera, srcId.length() >= did.length());

                lastUpdateTimes.put(srcId, System.currentTimeMillis());
            }
        }

    };

    /**
     * Replaced with a fresh instance by each getCameraInfosFromServer call.
     */
    private DeviceListResultHandler deviceListHandler = new DeviceListResultHandler();

    /**
     * Private, so construction goes through getInstance. The event listener is registered here and
     * removed only by clear().
     */
    private DeviceManager() {
        CameraManager.getInstance().addListener(cameraEventListener);
    }

    /**
     * For a relay, counts the cached devices whose relaySrcId equals sourceId and stores that
     * count on the relay as a string. Returns 0 when the camera is unknown or is not a relay.
     * Example: relay R with children A and B cached gives 2, and setHadAddSubRelays("2").
     */
    private int updateSubRelayCount(String sourceId) {
        int count = 0;
        CameraDevice camera = findDeviceBySrcId(null, sourceId);
        if (camera != null) {
            if (camera.isRelayDevice()) {
                for (CameraDevice subCamera : devices) {
                    if (sourceId.equals(subCamera.getRelaySrcId())) {
                        count++;
                    }
                }

                camera.setHadAddSubRelays(String.valueOf(count));
            } else {
                count = 0;
            }

        }
        return count;
    }

    /**
     * Reads "channelNo" first and falls back to "msgChannelNo" when that is missing or empty.
     * Returns null for a null map or when neither key gives a value.
     */
    public String extractChannelNo(Map<String, String> metaData) {
        String channelNo = null;
        if (metaData != null) {
            channelNo = metaData.containsKey("channelNo")
                    ? metaData.get("channelNo") : null;
            if (TextUtils.isEmpty(channelNo) && metaData.containsKey("msgChannelNo")) {
                channelNo = metaData.get("msgChannelNo");
            }
        }

        return channelNo;
    }


    /**
     * Maps an event's parent id to the srcId of the child on the metadata's channel, if the
     * metadata carries one.
     */
    public String resolveSrcIdFromMap(String sourceId, Map<String, String> metaData) {
        return resolveSrcIdByChannel(sourceId, extractChannelNo(metaData));
    }

    /**
     * Without a channel, sourceId is returned unchanged. With a channel, returns the child's srcId
     * under that parent, or "" when no such child is cached, so callers then find nothing.
     */
    public String resolveSrcIdByChannel(String sourceId, String channelNo) {
        if (!TextUtils.isEmpty(channelNo)) {
            CameraDevice camera = findDeviceByParentAndChannel(sourceId, channelNo);
            if (camera != null) {
                sourceId = camera.getSrcId();
            } else {
                sourceId = "";
            }
        }

        return sourceId;
    }

    /**
     * Tries the parent-plus-channel child lookup only when info is a CameraOnlineInfo with a
     * channel. A miss, or any other info, falls back to a plain srcId lookup.
     */
    private CameraDevice findDeviceForEvent(String srcId, Object info) {
        CameraDevice camera = null;

        if (info != null && info instanceof CameraOnlineInfo) {
            CameraOnlineInfo message = (CameraOnlineInfo) info;
            String channelNo = message.getChannelNo();
            if (!TextUtils.isEmpty(channelNo)) {
                camera = findDeviceByParentAndChannel(srcId, channelNo);
            }
        }

        if (camera == null) {
            camera = findDeviceBySrcId(null, srcId);
        }

        return camera;
    }

    /**
     * Returns a new list holding the same CameraDevice objects, so callers can reorder it without
     * touching the cache, but changes to its elements are shared.
     */
    public List<CameraDevice> getDeviceList() {
        return copyDeviceList(devices);
    }

    /**
     * Double-checked creation under the class lock, so concurrent first calls build the manager
     * once.
     */
    public static DeviceManager getInstance() {
        if (instance == null)
            synchronized (DeviceManager.class) {
                if (instance == null) {
                    instance = new DeviceManager();
                }
            }

        return instance;
    }

    /**
     * Returns true as soon as any cached device is installing or downloading an update.
     */
    public boolean hasDevicesInProgress() {

        synchronized (devices) {
            for (CameraDevice camera : devices) {
                if (camera.isUpdateInstalling() || camera.isUpdateDownloading()) {
                    return true;
                }
            }
        }

        return false;
    }


    /**
     * Rebuilds the order of one sibling group. appendChildDevices pulls the chain that starts at
     * the device with parent parentMac and empty sortId, following sortId links. Siblings not
     * reached are appended to the chain's tail. The group is then moved to the front of devices.
     * Example: A(""), B(A), C(B) plus D with a sortId that nothing matches gives A, B, C, D, and
     * D's sortId becomes C.
     */
    private void sortDeviceList(String parentMac, List<CameraDevice> devices) {
        if (TextUtils.isEmpty(parentMac)) {
            parentMac = "";
        }

        ClSdkLog.logInfo("DeviceComponents", String.format("getDeviceInfoList sort, devices=[%s]", devices.size()));
        for (CameraDevice info : devices) {
            ClSdkLog.logInfo("DeviceComponents", String.format("origin, srcId=[%s], parentMac=[%s]," +
                    "sortId=[%s], name=[%s]", info.getSrcId(), info.getRelaySrcId(), info.getSortId(), info.getName()));
        }

        // appendChildDevices also removes each chained device from devices as it adds it.
        List<CameraDevice> submitRange = new ArrayList<>();
        appendChildDevices(submitRange, devices, "", parentMac);

        ClSdkLog.logInfo("DeviceComponents", "--------------");
        for (CameraDevice info : submitRange) {
            ClSdkLog.logInfo("DeviceComponents", String.format("sort, srcId=[%s], parentMac=[%s]," +
                    "sortId=[%s], name=[%s]", info.getSrcId(), info.getRelaySrcId(), info.getSortId(), info.getName()));
        }

        // Holds the devices that were not placed in the chain, from every group.
        List<CameraDevice> cameraDevices = new ArrayList<CameraDevice>();
        cameraDevices.addAll(devices);
        cameraDevices.removeAll(submitRange);
        // Orphans are attached only when a chain exists. Each one takes the srcId of the current
        // tail as its sortId, so several orphans chain behind each other in list order.
        if (!cameraDevices.isEmpty() && !submitRange.isEmpty()) {
            ClSdkLog.logInfo("DeviceComponents", "--------------");
            for (CameraDevice info : cameraDevices) {
                ClSdkLog.logInfo("DeviceComponents", String.format("leave, srcId=[%s], parentMac=[%s]," +
                        "sortId=[%s], name=[%s]", info.getSrcId(), info.getRelaySrcId(), info.getSortId(), info.getName()));
                if (parentMac.equals(info.getRelaySrcId())) {
                    info.setSortId(submitRange.get(submitRange.size() - 1).getSrcId());
                    submitRange.add(info);
                    devices.remove(info);
                }
            }
        }
        // The sorted group goes before every other group.
        devices.addAll(0, submitRange);

        ClSdkLog.logInfo("DeviceComponents", "--------------" + submitRange.size());
        for (CameraDevice info : devices) {
            ClSdkLog.logInfo("DeviceComponents", String.format("sort after, srcId=[%s], parentMac=[%s]," +
                    "sortId=[%s], name=[%s]", info.getSrcId(), info.getRelaySrcId(), info.getSortId(), info.getName()));
        }
        ClSdkLog.logInfo("DeviceComponents", String.format("getDeviceInfoList sort after, devices=[%s]", devices.size()));
    }

    /**
     * Recursive walk. It finds the first device under parentMac whose sortId equals sortId, moves
     * it from devices to cameraDevices, and continues from its srcId. It stops when no device
     * follows, and recursion depth equals chain length.
     */
    private void appendChildDevices(List<CameraDevice> cameraDevices, List<CameraDevice> devices, String sortId, String parentMac) {
        for (CameraDevice info : devices) {
            if (TextUtils.isEmpty(info.getSortId())) {
                info.setSortId("");
            }
            if (TextUtils.isEmpty(info.getRelaySrcId())) {
                info.bindRelaySrcId("");
            }
            // Null sortId and relaySrcId values were set to "" just above, so these equals calls
            // work on them. The break leaves the loop right after the remove, so the list is not
            // iterated after being changed.
            if (parentMac.equals(info.getRelaySrcId()) && info.getSortId().equals(sortId)) {
                cameraDevices.add(info);
                devices.remove(info);
                appendChildDevices(cameraDevices, devices, info.getSrcId(), parentMac);
                break;
            }
        }
    }

    /**
     * A list of devices.size() nulls is made first because Collections.copy needs a destination at
     * least as long as the source. Elements are shared, not cloned.
     */
    private static List<CameraDevice> copyDeviceList(List<CameraDevice> devices) {
        List<CameraDevice> deviceList = new ArrayList<>(Arrays.asList(new CameraDevice[devices.size()]));
        Collections.copy(deviceList, devices);
        return deviceList;
    }

    /**
     * Returns the live cached objects minus private shares, in cache order.
     */
    public List<CameraDevice> getNonPrivateDevices() {
        List<CameraDevice> devices = new ArrayList<>();

        for (CameraDevice camera : DeviceManager.devices) {
            if (camera.isPrivateShare()) {
                continue;
            }

            devices.add(camera);
        }

        return devices;
    }

    /**
     * Replaces the single static listener; passing null stops all notifications.
     */
    public void setEventListener(DeviceCallback listener) {
        eventListener = listener;
    }

    /**
     * When the Context is present, the cache is replaced wholesale by the database rows. Without
     * it, the current list is kept. Either way the top-level group is sorted and a copy is
     * reported with source DB.
     */
    public void loadFromDatabase(Context context) {
        contextRef = new WeakReference<>(context);

        if (contextRef.get() != null) {
            devices = CameraInfoHelper.getCameras(contextRef.get().getContentResolver(), "requestUpdatedDevices");
        }

        sortDeviceList("", devices);

        ClSdkLog.logInfo("DeviceComponents", String.format("getDeviceInfoList from db, devices=[%s]", devices.size()));
        for (CameraDevice info : devices) {
            ClSdkLog.logInfo("DeviceComponents", String.format("switch, srcId=[%s], parentMac=[%s]," +
                    "sortId=[%s], name=[%s]", info.getSrcId(), info.getRelaySrcId(), info.getSortId(), info.getName()));
        }
        ClSdkLog.logInfo("DeviceComponents", "-----------------------------------");

        if (eventListener != null) {
            eventListener.onDeviceListLoaded(copyDeviceList(devices), DataSource.DB);
        }
    }

    /**
     * Returns live references in cache order. It also sets a null relaySrcId to "" on every device
     * it scans, so a null or empty parentMac matches top-level devices.
     */
    public List<CameraDevice> getChildDevices(String parentMac) {
        if (TextUtils.isEmpty(parentMac)) {
            parentMac = "";
        }

        List<CameraDevice> childCameras = new ArrayList<>();
        for (CameraDevice camera : devices) {
            if (TextUtils.isEmpty(camera.getRelaySrcId())) {
                camera.bindRelaySrcId("");
            }
            if (parentMac.equals(camera.getRelaySrcId())) {
                childCameras.add(camera);
            }
        }

        return childCameras;
    }

    /**
     * from and to are positions within the children of parentMac. The moved device is unlinked by
     * handing its sortId to its successor, then relinked before the device now at position to, or
     * after the last one when to is past the end. Each sortId change is written to the database
     * through CameraInfoHelper.
     */
    public synchronized void switchDeviceOrder(ContentResolver resolver, String parentMac, int from, int to) {
        // A first bound check against the whole cache; the check against the child count comes
        // after the children are gathered.
        if (from >= devices.size() || to >= devices.size()) {
            return;
        }

        List<CameraDevice> childCameras = getChildDevices(parentMac);

        ClSdkLog.logInfo("DeviceComponents", String.format(childCameras.size() + "switch before, from=[%s], to=[%s]", from, to));
        for (CameraDevice info : childCameras) {
            ClSdkLog.logInfo("DeviceComponents", String.format("switch before, srcId=[%s], parentMac=[%s]," +
                    "sortId=[%s], name=[%s]", info.getSrcId(), info.getRelaySrcId(), info.getSortId(), info.getName()));
        }

        // Example: children A(""), B(A), C(B), moving from 0 to 2. B takes "" and A is removed,
        // leaving [B, C]. Position 2 is past the end, so A takes C as its sortId, giving B, C, A.
        if (from < childCameras.size() && to < childCameras.size()) {
            CameraDevice operationCamera = childCameras.get(from);
            // The successor inherits the moved device's sortId so the chain closes over the gap.
            if (from + 1 < childCameras.size()) {
                CameraDevice nextCameraInfo = childCameras.get(from + 1);
                nextCameraInfo.setSortId(operationCamera.getSortId());
                CameraInfoHelper.updateSortId(resolver, nextCameraInfo.getSrcId(), nextCameraInfo.getSortId());

                ClSdkLog.logInfo("DeviceComponents", String.format("nextCameraInfo, srcId=[%s], parentMac=[%s]," +
                        "sortId=[%s], name=[%s]", nextCameraInfo.getSrcId(), nextCameraInfo.getRelaySrcId(), nextCameraInfo.getSortId(), nextCameraInfo.getName()));
            }
            // Cleared before removal; it is set again below.
            operationCamera.setSortId("");
            childCameras.remove(operationCamera);

            String sortId;
            // Example: moving C from 2 to 0 in A, B, C. After removal A sits at 0, so C takes A's
            // old sortId "" and A's sortId becomes C, giving C, A, B.
            if (to <= childCameras.size() - 1) {
                CameraDevice outOfRangeCamera = childCameras.get(to);
                sortId = outOfRangeCamera.getSortId();
                outOfRangeCamera.setSortId(operationCamera.getSrcId());
                CameraInfoHelper.updateSortId(resolver, outOfRangeCamera.getSrcId(), outOfRangeCamera.getSortId());

                ClSdkLog.logInfo("DeviceComponents", String.format(childCameras.size() +
                        "insertNextCamera, srcId=[%s], parentMac=[%s]," +
                        "sortId=[%s], name=[%s]", outOfRangeCamera.getSrcId(), outOfRangeCamera.getRelaySrcId(),
                        outOfRangeCamera.getSortId(), outOfRangeCamera.getName()));
            } else {
                // Reached only when to equals the shortened size, which places the device after
                // the last child.
                sortId = childCameras.get(to - 1).getSrcId();
            }

            operationCamera.setSortId(sortId);
            CameraInfoHelper.updateSortId(resolver, operationCamera.getSrcId(), operationCamera.getSortId());

            ClSdkLog.logInfo("DeviceComponents", String.format("operationCamera, srcId=[%s], parentMac=[%s]," +
                    "sortId=[%s], name=[%s]", operationCamera.getSrcId(), operationCamera.getRelaySrcId(), operationCamera.getSortId(), operationCamera.getName()));

            // The group is then moved to the front of the cache, matching the layout
            // sortDeviceList produces.
            childCameras.add(to, operationCamera);

            devices.removeAll(childCameras);
            devices.addAll(0, childCameras);


            ClSdkLog.logInfo("DeviceComponents", "--------------------");
            for (CameraDevice info : devices) {
                ClSdkLog.logInfo("DeviceComponents", String.format("switch after, srcId=[%s], parentMac=[%s]," +
                        "sortId=[%s], name=[%s]", info.getSrcId(), info.getRelaySrcId(), info.getSortId(), info.getName()));
            }
        }
    }

    /**
     * Only replaces the weak Context; it does not load or save anything.
     */
    public void setContext(Context context) {
        contextRef = new WeakReference<>(context);
    }

    /**
     * TYPE_SERVER reloads from the cloud or an SMB list. TYPE_CHANGED answers from the cache,
     * optionally only for changes after a timestamp.
     */
    public enum RefreshType {
        TYPE_SERVER,
        TYPE_CHANGED
    }

    /**
     * For TYPE_SERVER, srcId selects the source and sortId is the optional parent filter. For
     * TYPE_CHANGED, srcId and timestamp pick the device to report.
     */
    public void refreshDeviceList(RefreshType type, final String srcId, final long timestamp,
                                  final String sortId) {
        switch (type) {
            case TYPE_SERVER:
                // An empty srcId reloads from the cloud. A non-empty one starting with "xxxxS_"
                // does nothing, and any other non-empty one loads the SMB list under that srcId.
                if (TextUtils.isEmpty(srcId)) {
                    if (serverListTask != null) {
                        serverListTask.cancel(true);
                        serverListTask = null;
                    }
                    getCameraInfosFromServer(sortId, new DeviceListCallback() {
                        @Override
                        public void onDevicesLoaded(List<CameraDevice> list) {
                            if (eventListener != null) {
                                if (!TextUtils.isEmpty(srcId)) {
                                    List<CameraDevice> toBeUpgraded = new ArrayList<>();

                                    for (CameraDevice current : devices) {
                                        if (current.getSrcId().equalsIgnoreCase(srcId)) {
                                            toBeUpgraded.add(current);
                                            eventListener.onDeviceListLoaded(copyDeviceList(toBeUpgraded), DataSource.SERVER);
                                            break;
                                        }
                                    }
                                } else if (list == null) {
                                    // A null list is forwarded as a null SERVER result. Otherwise
                                    // the merged cache is reported and saved to the database.
                                    eventListener.onDeviceListLoaded((List<CameraDevice>) null, DataSource.SERVER);
                                } else {
                                    eventListener.onDeviceListLoaded(copyDeviceList(devices), DataSource.SERVER);
                                    if (contextRef != null && contextRef.get() != null) {
                                        DeviceDBManager.getInstance().saveCameras(contextRef.get(), devices);
                                    }
                                }

                            }
                            // Every cached device is stamped after a server load, whether or not
                            // its data changed.
                            for (CameraDevice camera : devices) {
                                lastUpdateTimes.put(camera.getSrcId(), System.currentTimeMillis());
                            }

                        }
                    });
                } else if (!srcId.startsWith("xxxxS_")) {
                    // srcId here is the parent passed to the SMB request.
                    fetchSmbDevices(srcId);
                }

            	break;
            case TYPE_CHANGED:
                // An empty srcId reports the whole cache as a CACHE result, with no timestamp
                // check.
                List<CameraDevice> updatedList = new ArrayList<>();

                if (TextUtils.isEmpty(srcId)) {
                    ClSdkLog.logInfo("DeviceComponents", "TYPE_CHANGED:" + devices.size());
                    updatedList.addAll(devices);

                    if (eventListener != null) {
                        eventListener.onDeviceListLoaded(copyDeviceList(updatedList), DataSource.CACHE);
                    }
                } else {
                    // Lookup honours sortId: with a non-empty sortId, a match that has no parent
                    // relay counts as not found and gives a NOTEXIST result.
                    CameraDevice cameraDevice = DeviceManager.getInstance().findDeviceBySrcId(sortId, srcId);
                    if (cameraDevice == null) {
                        if (eventListener != null) {
                            eventListener.onDeviceListLoaded((List<CameraDevice>) null, DataSource.NOTEXIST);
                        }
                        return;
                    }

                    if (lastUpdateTimes != null) {
                        Set<String> srcIds = ((AbstractMap<String, Long>) lastUpdateTimes).keySet();
                        for (String id : srcIds) {
                            // Keys match case-insensitively, but the time is read with srcId as
                            // given. Example: timestamp 1000 with a stored 1500 reports the
                            // device; a stored 900 sends nothing.
                            if (id.equalsIgnoreCase(srcId) && lastUpdateTimes.get(srcId) != null && lastUpdateTimes.get(srcId) > timestamp) {
                                updatedList.add(findDeviceBySrcId(sortId, srcId));
                            }
                        }

                        if (eventListener != null && updatedList.size() > 0) {
                            eventListener.onDeviceListLoaded(copyDeviceList(updatedList), DataSource.CACHE);
                        }
                    }
                }

                break;
        }
    }

    /**
     * Same filter as getNonPrivateDevices, returned as a decimal string.
     */
    public String getNonPrivateDeviceCount() {
        int count = 0;
        for (CameraDevice camera : DeviceManager.devices) {
            if (camera.isPrivateShare()) {
                continue;
            }

            count++;
        }

        return String.valueOf(count);
    }

    /**
     * sortId is the parent relay's srcId; the child receives the relay's service fields.
     */
    private void copyServiceInfoTo(String sortId, CameraDevice dest) {
        copyServiceFields(findDeviceBySrcId(null, sortId), dest);
    }

    /**
     * Does nothing when source is null. Otherwise copies the service and sharing fields the relay
     * and its children share.
     */
    private void copyServiceFields(CameraDevice source, CameraDevice dest) {
        if (source != null) {
            dest.setServiceDays(source.getServiceDays());
            dest.setDvrStatus(source.getDvrStatus());
            dest.setServiceStatus(source.getServiceStatus());
            dest.setServiceStatusNew(source.getServiceStatusNew());
            dest.setServiceRelayNumbs(source.getServiceRelayNumbs());
            dest.setRemainingDaysToBeExpire(source.getRemainingDaysToBeExpire());
            dest.setShareId(source.getShareId());
        }
    }

    /**
     * On failure (null result, non-zero failflag or null list), reports the failflag, or -1 for a
     * null result, through onTimeUpdate and logs analytics. It returns without calling callback.
     * On success it merges entries under parent sortId, drops siblings no longer listed, relinks
     * the chain, updates the parent's sub-relay count and sorts.
     */
    private void parseDeviceListResult(String sortId, GetDeviceListResult result, DeviceListCallback callback) {
        if (TextUtils.isEmpty(sortId)) {
            sortId = "";
        }

        ClSdkLog.logInfo("DeviceComponents", String.format("parseResult, parentMac=[%s]", sortId));
        // Analytics type "2" is logged for any failure, followed by a second event with the
        // failflag when a result exists.
        if (result == null || result.getFailflag() != 0 || result.getDevicelist() == null) {
            if (eventListener != null) {
                if (result != null) {
                    eventListener.onTimeUpdate(result.getFailflag());
                } else {
                    eventListener.onTimeUpdate(-1L);
                }
            }

            if (contextRef != null && contextRef.get() != null) {

                Analytics.getInstance().logEvent(contextRef.get(), "6_ESD_GET_CAMERA_LIST_DATA",
                        "type", "2");

                if (result != null) {
                    Analytics.getInstance().logEvent(contextRef.get(),
                            "6_ESD_GET_CAMERA_LIST_DATA",
                            "type", String.valueOf(result.getFailflag()));
                }
            }

            ClSdkLog.logInfo("DeviceComponents", String.format("getDeviceInfoList return, devices=[%s], ret=[%s]", result,
                    result != null ? result.getDevicelist() : "unknown"));

            return;
        }

        if (contextRef != null && contextRef.get() != null) {
            Analytics.getInstance().logEvent(contextRef.get(), "6_ESD_GET_CAMERA_LIST_DATA",
                    "type", "1");
        }

        List<CameraDevice> modifiedList = new ArrayList<>();
        // Entries with a device id are kept only when their product key equals
        // CLSDKClient.getProductKey(), compared case-insensitively.
        for (GetDeviceListResult.EsdDeviceInfo tmpDevInfo : result.getDevicelist()) {
            if (!TextUtils.isEmpty(tmpDevInfo.getDeviceid()) &&
                    !CLSDKClient.getProductKey().equalsIgnoreCase(tmpDevInfo.getProductkey())) {
                continue;
            }

            // With a non-empty sortId, a cached device with this id but no parent relay is not
            // returned, so the entry is added as new.
            CameraDevice existCamera = findDeviceBySrcId(sortId, tmpDevInfo.getDeviceid());

            // A fresh CameraDevice is built even for known ids. For a known device, the cached
            // object stays in the list and takes the new values through copyFrom.
            CameraDevice cameraDevice = new CameraDevice(tmpDevInfo);
            cameraDevice.bindRelaySrcId(sortId);

            if (!TextUtils.isEmpty(sortId)) {
                copyServiceInfoTo(sortId, cameraDevice);
            }

            // A new device is linked after the current last element of the whole cache, or gets ""
            // when the cache is empty.
            if (existCamera != null) {
                existCamera.copyFrom(cameraDevice);
            } else {
                if (devices.isEmpty()) {
                    cameraDevice.setSortId("");
                } else {
                    cameraDevice.setSortId(devices.get(devices.size() - 1).getSrcId());
                }
                devices.add(cameraDevice);
            }

            modifiedList.add(cameraDevice);
        }
        // Gathers every cached sibling under this parent, including those just added, and sets a
        // null relaySrcId to "" along the way.
        List<CameraDevice> sortIdDevices = new ArrayList<>();
        for (CameraDevice info : devices) {
            if (TextUtils.isEmpty(info.getRelaySrcId())) {
                info.bindRelaySrcId("");
            }
            if (sortId.equals(info.getRelaySrcId())) {
                sortIdDevices.add(info);
            }
        }

        // Siblings for which modifiedList.contains, based on CameraDevice.equals, is false count
        // as no longer on the server.
        List<CameraDevice> deletedDevices = new ArrayList<>();
        for (CameraDevice camera : sortIdDevices) {
            if (!modifiedList.contains(camera)) {
                deletedDevices.add(camera);
            }
        }

        // Each deleted sibling's successor in the sibling list inherits its sortId, so the chain
        // skips it. Example: A(""), B(A), C(B) with B deleted gives C the sortId A.
        if (!deletedDevices.isEmpty()) {
            for (CameraDevice info : deletedDevices) {
                CameraDevice currentCamera;
                int size = sortIdDevices.size();
                for (int i = 0; i < size; i++) {
                    if (info.getSrcId().equals(sortIdDevices.get(i).getSrcId())) {
                        if (i + 1 < size) {
                            currentCamera = sortIdDevices.get(i + 1);
                            currentCamera.setSortId(info.getSortId());
                        }
                    }
                }
            }
        }
        devices.removeAll(deletedDevices);

        // Sets a relay's child count to siblings minus deleted. Example: 3 siblings with 1 deleted
        // gives "2".
        if(!TextUtils.isEmpty(sortId)){
	          CameraDevice parentCamera = findDeviceBySrcId(null, sortId);
	          if(parentCamera != null){
	              parentCamera.setHadAddSubRelays(String.valueOf(sortIdDevices.size() - deletedDevices.size()));
	          }
        }
        // Sorts only the group under this parent.
        sortDeviceList(sortId, devices);
        ClSdkLog.logInfo("DeviceComponents", String.format("sortList done, size=[%s]", devices.size()));

        // The callback receives a copy of the full cache, not just the merged group.
        if (callback != null) {
            callback.onDevicesLoaded(copyDeviceList(devices));
        }
    }

    /**
     * Without a cloud token, reports 1004 through onTimeUpdate and sends no request, so callback
     * is not called.
     */
    public synchronized void getCameraInfosFromServer(String sortId, DeviceListCallback callback) {
        ClSdkLog.logDebug("DeviceComponents", "getCameraInfosFromServer hasToken:" + !TextUtils.isEmpty(CloudManager.getInstance().getToken()) + "，" +
                CloudManager.getInstance() + "," + CloudManager.getInstance().getAccountInfo());
        if (TextUtils.isEmpty(CloudManager.getInstance().getToken())) {
            ClSdkLog.logDebug("DeviceComponents", "getCameraInfosFromServer token is null");
            if (eventListener != null) {
                eventListener.onTimeUpdate(1004L);
            }
            return;
        }

        // Each call gets a fresh handler holding its own sortId and callback, so every response is
        // parsed with the values of the request that produced it.
        deviceListHandler = new DeviceListResultHandler();
        deviceListHandler.setCallbacks(sortId, callback);
        // A non-empty sortId requests that relay's sub-device list; otherwise the full list is
        // requested with the ignore list.
        if (!TextUtils.isEmpty(sortId)) {
            CloudApiManager.getInstance().getSubDeviceList(CloudManager.getInstance().getToken(), sortId, deviceListHandler);
        } else {
            CloudApiManager.getInstance().getDeviceList(DeviceShareApi.defaultSupportPaths(),
                    DeviceShareApi.defaultSettingPaths(), null, ignoredDeviceIds, deviceListHandler);
        }
    }

    /**
     * Writes the whole cache to the database, or nothing when the Context is gone.
     */
    public synchronized void saveToDatabase() {
        if (contextRef != null && contextRef.get() != null) {
            DeviceDBManager.getInstance().saveCameras(contextRef.get(), devices);
        }
    }

    /**
     * Same token check and 1004 report as getCameraInfosFromServer. The raw result goes straight
     * to the caller's callback and is not merged into the cache.
     */
    public synchronized void fetchCameraInfoById(String srcId, ResultCallback<GetDeviceListResult> callback) {
        ClSdkLog.logDebug("DeviceComponents", "getCameraInfoByIdFromServer hasToken:" + !TextUtils.isEmpty(CloudManager.getInstance().getToken()));
        if (TextUtils.isEmpty(CloudManager.getInstance().getToken())) {
            ClSdkLog.logDebug("DeviceComponents", "getCameraInfosFromServer token is null");
            if (eventListener != null) {
                eventListener.onTimeUpdate(1004L);
            }
            return;
        }

        CloudApiManager.getInstance().getDeviceList(DeviceShareApi.defaultSupportPaths(),
                DeviceShareApi.defaultSettingPaths(), srcId, ignoredDeviceIds, callback);
    }

    /**
     * Requires a live Context and a non-empty sortId, and returns silently otherwise.
     */
    private void fetchSmbDevices(String sortId) {
        if (contextRef == null || contextRef.get() == null || TextUtils.isEmpty(sortId)) {
            return;
        }

        CloudApiManager.getInstance().getSmbDeviceList(contextRef.get(), sortId, new ResultCallback<SMBGetDeviceListResult>() {
            @Override
            public void onResult(SMBGetDeviceListResult result) {
                // The cache is cleared before the result is checked. A null or failed result
                // leaves devices empty and still notifies listeners. A device already known keeps
                // its place in the list (its sortId), as on the service list.
                List<CameraDevice> known = copyDeviceList(devices);
                devices.clear();
                if (result != null && result.getDevicelist() != null) {
                    for (SMBGetDeviceListResult.SMBEsdDeviceInfo devInfo : result.getDevicelist()) {
                        // Entries that are null, have an empty id, or whose id is not a valid
                        // stream name are dropped.
                        if (devInfo == null || TextUtils.isEmpty(devInfo.getDeviceid()) || !StreamUrls.isValidStreamName(devInfo.getDeviceid())) {
                            continue;
                        }

                        CameraDevice cameraDevice = CameraDevice.fromSmbInfo(devInfo);
                        // The loop does not break, so with duplicate srcIds the last match's
                        // sortId wins.
                        for (CameraDevice knownDevice : known) {
                            if (knownDevice.getSrcId().equalsIgnoreCase(cameraDevice.getSrcId())) {
                                cameraDevice.setSortId(knownDevice.getSortId());
                            }
                        }
                        devices.add(cameraDevice);
                    }
                    // Sorts the top-level group, then saves the new list.
                    sortDeviceList("", devices);
                    DeviceDBManager.getInstance().saveCameras(contextRef.get(), devices);

                    // Stamps are written only when a listener exists and at least one device was
                    // added.
                    if (eventListener != null && devices.size() > 0) {
                        for (CameraDevice camera : devices) {
                            lastUpdateTimes.put(camera.getSrcId(), System.currentTimeMillis());
                        }
                    }
                }

                if (eventListener != null) {
                    eventListener.onDeviceListLoaded(copyDeviceList(devices), DataSource.SERVER);
                }
            }
        });
    }

    /**
     * The given object replaces the cached entry with the same srcId, compared case-insensitively.
     * If none matches, the list is unchanged, but the camera is still saved, stamped and reported.
     */
    public synchronized void updateDevice(CameraDevice camera) {
        for (int i = 0; i < devices.size(); i++) {
            if (camera.getSrcId().equalsIgnoreCase(devices.get(i).getSrcId())) {
                devices.set(i, camera);
                break;
            }
        }

        /***
         * update service information 更新服务信息
         */
        if (camera.isRelayDevice()) {
            // A relay passes its service fields down to every cached child whose relaySrcId
            // matches its srcId.
            for (int i = 0; i < devices.size(); i++) {
                if (camera.getSrcId().equalsIgnoreCase(devices.get(i).getRelaySrcId())) {
                    copyServiceFields(camera, devices.get(i));
                }
            }
        }

        // Only this camera is persisted; children changed above are not saved here.
        if (contextRef != null && contextRef.get() != null) {
            DeviceDBManager.getInstance().saveCameras(contextRef.get(), camera);
        }
        lastUpdateTimes.put(camera.getSrcId(), System.currentTimeMillis());

        if (eventListener != null) {
            eventListener.onDeviceListLoaded(copyDeviceList(devices), DataSource.DB);
        }
    }

    /**
     * Both relaySrcId and channelNo must be non-empty and match exactly, case-sensitively. Returns
     * the first match or null.
     */
    public synchronized CameraDevice findDeviceByParentAndChannel(String sortId, String channelNo) {
        for (CameraDevice camera : devices) {
            if (!TextUtils.isEmpty(camera.getRelaySrcId())
                    && camera.getRelaySrcId().equals(sortId) && !TextUtils.isEmpty(camera.getChannelNo())
                    && camera.getChannelNo().equals(channelNo)) {
                return camera;
            }
        }

        return null;
    }

    /**
     * Matches srcId case-insensitively and returns null for an empty srcId. sortId's value is not
     * compared; only whether it is empty matters.
     */
    public synchronized CameraDevice findDeviceBySrcId(String sortId, String srcId) {
        if (TextUtils.isEmpty(srcId)) {
            return null;
        }

        for (CameraDevice camera : devices) {
            if (camera.getSrcId().equalsIgnoreCase(srcId)) {
                // With a non-empty sortId, the first srcId match with no parent relay ends the
                // search with null, even if later devices match.
                if (!TextUtils.isEmpty(sortId)) {
                    if (TextUtils.isEmpty(camera.getRelaySrcId())) {
                        return null;
                    }
                }

                return camera;
            }
        }
        return null;
    }

    /**
     * The device right after the removed one in the whole cache inherits its sortId, and that
     * change is written to the database. The database row is deleted even when the srcId is not
     * cached.
     */
    public synchronized void removeDevice(String srcId) {
        int size = devices.size();
        for (int i = 0; i < size; i++) {
            CameraDevice currentCamera = devices.get(i);
            if (srcId.equalsIgnoreCase(currentCamera.getSrcId())) {
                // size is decremented in this check, so it is true unless i is the last index,
                // where there is no successor.
                if (i != --size) {
                    CameraDevice outOfRangeCamera = devices.get(i + 1);
                    outOfRangeCamera.setSortId(currentCamera.getSortId());
                    if (contextRef != null && contextRef.get() != null) {
                        CameraInfoHelper.updateSortId(contextRef.get().getContentResolver(),
                                outOfRangeCamera.getSrcId(), outOfRangeCamera.getSortId());
                    }
                }
                devices.remove(currentCamera);
                break;
            }
        }

        // Runs after the loop whether or not the device was found.
        if (contextRef != null && contextRef.get() != null) {
            CameraInfoHelper.deleteCamera(contextRef.get().getContentResolver(), srcId);
        }
    }

    /**
     * Matches did case-insensitively and returns the first match.
     */
    private synchronized CameraDevice findDeviceByDid(String did) {
        for (CameraDevice camera : devices) {
            if (camera.getDid().equalsIgnoreCase(did)) {
                return camera;
            }
        }
        return null;
    }

    /**
     * Empties the cache, drops the listener, unregisters from CameraManager and clears
     * UpdateInfoManager.
     */
    public void clear() {
        devices.clear();
        eventListener = null;
        CameraManager.getInstance().removeListener(cameraEventListener);
        UpdateInfoManager.getInstance().clear();
        // After this, getInstance creates a fresh manager and listener registration.
        instance = null;
    }

    private void resetProcessingDeviceId() {
        mCurrentProcessDeviceId = "";
    }

    /**
     * Asks the cloud for relay addresses. For each websocket-capable cached camera it sets host
     * and port and pushes the resulting online state through CameraManager.
     */
    public void refreshRelayServers() {
        CloudApiManager.getInstance().getRelayIpInfoList(null, null, null,
                -1, new ResultCallback<GetRelayIpInfoListResult>() {
                    @Override
                    public void onResult(GetRelayIpInfoListResult result) {
                        // Nothing changes unless failmsg is "0" and the ip list is non-empty, so a
                        // failed call leaves every camera's state as it was.
                        if (result != null
                                && "0".equalsIgnoreCase(result.getFailmsg())
                                && result.getIplist() != null
                                && result.getIplist().size() > 0) {
                            // Cameras without websocket support are skipped and keep their online
                            // flag.
                            for (CameraDevice camera : devices) {
                                if (!camera.isSupportWebsocket()) {
                                    continue;
                                }

                                boolean found = false;
                                for (GetRelayIpInfoListResult.RelayIpInfo info : result.getIplist()) {
                                    if (camera.getSrcId().equalsIgnoreCase(info.getDeviceid())) {
                                        camera.setRelayServerHost(info.getRelayhost());
                                        camera.setRelayServerPort(info.getRelayport());

                                        found = true;
                                        break;
                                    }
                                }

                                // if found, then online, otherwise offline
                                camera.setOnline(found);

                                CameraManager.getInstance().notifyCameraStatus(camera.getSrcId(), camera.getSrcId(), null,
                                        camera.isOnline(), CameraManager.getInstance().getOnlineCameras(),
                                        CameraManager.getInstance().getListeners());

                            }
                        }
                    }

                });
    }

    /**
     * True as soon as any cached device is busy or was created just now.
     */
    public boolean hasActiveDevices() {
        for (CameraDevice camera : devices) {
            if (camera.isBusy() || camera.isCreatedJustNow()) {
                return true;
            }
        }

        return false;
    }


    /**
     * Receives a copy of the full cache after a successful merge; it is not called on failure.
     */
    public interface DeviceListCallback {
        void onDevicesLoaded(List<CameraDevice> devices);
    }


    /**
     * parse got device list
     */
    class DeviceListResultHandler implements ResultCallback<GetDeviceListResult> {
        /**
         * Parent srcId used as parseDeviceListResult's sortId; null or empty means the top-level
         * list.
         */
        private String filterSrcId;
        private DeviceListCallback callback;

        /**
         * Set before the request is sent, so the response is parsed with these values.
         */
        public void setCallbacks(String filterSrcId, DeviceListCallback callback) {
            this.filterSrcId = filterSrcId;
            this.callback = callback;
        }

        /**
         * Delegates to parseDeviceListResult, which merges into the shared cache.
         */
        @Override
        public void onResult(GetDeviceListResult result) {
            parseDeviceListResult(filterSrcId, result, callback);
        }

    }

}
