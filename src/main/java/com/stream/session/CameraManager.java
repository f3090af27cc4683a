/*
 * Process-wide registry of camera event listeners and of the maps that turn camera ids into full
 * peer ids. Status and event methods post a Runnable to the main looper, so collection updates and
 * every listener callback run on the UI thread. Each delivery copies the listener list into an
 * array first and loops over that array, so a callback that adds or removes listeners does not
 * disturb the loop. getFullPeerId and isP2POnline read the maps, and clear empties every
 * collection.
 */
package com.stream.session;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.e.a.camera.CameraEventListener;
import com.e.a.camera.P2PApi;
import com.v2.clsdk.core.ClSdkLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class CameraManager {
    /**
     * volatile is needed by the double-checked locking in getInstance, so that a thread that sees
     * a non-null instance also sees it fully constructed.
     */
    private static volatile CameraManager instance;
    /**
     * Bound to the main looper, so every Runnable posted below runs on the main thread, in posting
     * order.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * add, remove and clear lock on this list itself. getListeners hands out the live list, not a
     * copy.
     */
    private List<CameraEventListener> listeners = new ArrayList<>();
    private List<CameraEventListener> secondaryListeners = new ArrayList<>();
    /**
     * Maps a short source id to its longer full peer id. notifyCameraStatus stores a pair only
     * when the peer id is longer than the source id.
     */
    private ConcurrentMap<String, String> onlineCameras = new ConcurrentHashMap<>();
    /**
     * Maps a camera id to the full peer id preferred by getFullPeerId. It is filled only through
     * getLanCameras, since no method here writes to it.
     */
    private ConcurrentMap<String, String> lanCameras = new ConcurrentHashMap<>();
    /**
     * Plain ArrayList with no locking; clear and getFullPeerId use it directly.
     */
    private List<String> cameraIds = new ArrayList<>();

    private CameraManager() {
    }

    /**
     * The outer null check skips the lock once the instance exists. The inner check stops two
     * threads that both saw null from each building one.
     */
    public static CameraManager getInstance() {
        if (null == instance) {
            synchronized (CameraManager.class) {
                if (null == instance) {
                    instance = new CameraManager();
                }
            }
        }

        return instance;
    }

    /**
     * The contains check uses equals, so the same listener is never registered twice.
     */
    public void addListener(CameraEventListener listener) {
        synchronized (listeners) {
            if (!listeners.contains(listener))
                this.listeners.add(listener);
        }
    }

    public void removeListener(CameraEventListener listener) {
        synchronized (listeners) {
            if (listeners.contains(listener))
                this.listeners.remove(listener);
        }
    }

    /**
     * Callers that iterate this live list should lock on it, because add and remove hold that lock
     * while changing it.
     */
    public List<CameraEventListener> getListeners() {
        return this.listeners;
    }

    /**
     * Each listener list is cleared under its own lock. The maps and cameraIds are cleared without
     * one.
     */
    public void clear() {
        synchronized (listeners) {
            listeners.clear();
        }

        synchronized (secondaryListeners) {
            secondaryListeners.clear();
        }
        onlineCameras.clear();
        lanCameras.clear();
        cameraIds.clear();
    }

    public List<CameraEventListener> getSecondaryListeners() {
        return secondaryListeners;
    }

    public ConcurrentMap<String, String> getOnlineCameras() {
        return onlineCameras;
    }

    public ConcurrentMap<String, String> getLanCameras() {
        return lanCameras;
    }

    public List<String> getCameraIds() {
        return cameraIds;
    }

    /**
     * The given list and listeners are changed inside the posted Runnable, not on the calling
     * thread. cameraId is passed to listeners as both arguments, with null data. A null list is
     * skipped, but listeners are still notified.
     */
    public void updateCameraOnlineStatus(final String cameraId, final boolean online, final List<String> onlineCameraIds, final List<CameraEventListener> messageListeners) {
        ClSdkLog.logDebug("CLMessageManager", String.format("notifyLanCameraOnlineStatus prepare, messageListeners is null ? = [%b]", messageListeners == null));

        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (online) {
                    // The contains check keeps each id in the list only once, even if the same
                    // online update arrives twice.
                    if (onlineCameraIds != null && !onlineCameraIds.contains(cameraId))
                        onlineCameraIds.add(cameraId);
                } else {
                    if (onlineCameraIds != null)
                        onlineCameraIds.remove(cameraId);
                }

                if (messageListeners != null) {
                    // The snapshot array sizes itself from the list at run time. Null slots are
                    // skipped by the loop.
                    CameraEventListener[] listenerArray = new CameraEventListener[messageListeners.size()];
                    messageListeners.toArray(listenerArray);
                    for (CameraEventListener l : listenerArray) {
                        if (l != null) {
                            if (online)
                                l.onCameraOnline(cameraId, cameraId, null);
                            else
                                l.onCameraOffline(cameraId, cameraId, null);
                        }
                    }
                }
            }
        });
    }

    /**
     * Empty ids return before anything is logged or posted. Storage goes into the onlineCameras
     * argument, which shadows the field, so the caller chooses the map.
     */
    public void notifyCameraStatus(final String srcId, final String peerId, final Object data, final boolean online, final ConcurrentMap<String, String> onlineCameras, final List<CameraEventListener> messageListeners) {
        if (TextUtils.isEmpty(srcId) || TextUtils.isEmpty(peerId))
            return;

        ClSdkLog.logDebug("CLMessageManager", String.format("notifyCameraOnlineStatus prepare, srcId = [%s], peerId = [%s], messageListeners is null ? = [%b]", srcId, peerId, messageListeners == null));
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (online) {
                    // Source "abc" with peer "abc-xyz" is stored. With an equal or shorter peer id
                    // nothing is stored, but listeners are still told the camera is online.
                    if (onlineCameras != null && peerId.length() > srcId.length()) {
                        onlineCameras.put(srcId, peerId);
                    }

                    if (messageListeners != null && !messageListeners.isEmpty()) {
                        CameraEventListener[] listenerArray = new CameraEventListener[messageListeners.size()];
                        messageListeners.toArray(listenerArray);
                        for (CameraEventListener l : listenerArray) {
                            if (l != null)
                                l.onCameraOnline(srcId, peerId, data);
                        }
                    }
                } else {
                    // Offline removes the entry by source id alone, whatever peerId is passed.
                    boolean contains = onlineCameras != null && onlineCameras.containsKey(srcId);
                    if (contains) {
                        onlineCameras.remove(srcId);
                    }

                    if (messageListeners != null && !messageListeners.isEmpty()) {
                        CameraEventListener[] listeners = new CameraEventListener[messageListeners.size()];
                        messageListeners.toArray(listeners);
                        for (CameraEventListener l : listeners) {
                            if (l != null)
                                l.onCameraOffline(srcId, peerId, data);
                        }
                    }
                }
            }
        });
    }

    /**
     * Always notifies the primary listener list, read on the main thread when the Runnable runs,
     * not when dispatchEvent is called.
     */
    public void dispatchEvent(final CameraEventListener.CameraEventType camEvent, final Object data, final Map<String, String> info) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (CameraManager.this.getListeners() == null) {
                    return;
                } else {
                    CameraEventListener[] listenerArray = new CameraEventListener[CameraManager.this.getListeners().size()];
                    CameraManager.this.getListeners().toArray(listenerArray);
                    CameraEventListener[] listenersToNotify = listenerArray;
                    int count = listenerArray.length;

                    for (int i = 0; i < count; ++i) {
                        CameraEventListener listener = listenersToNotify[i];
                        if (listener != null) {
                            listener.onCameraMessage(camEvent, data, info);
                        }
                    }
                }
            }
        });
    }

    /**
     * Only listeners that also implement P2PApi receive onCameraUpdate. All others are skipped.
     */
    public void notifyCameraInfo(final String deviceId, final String data) {
        this.mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (CameraManager.this.getListeners() == null) {
                    return;
                } else {
                    CameraEventListener[] listenerArray = new CameraEventListener[CameraManager.this.getListeners().size()];
                    CameraManager.this.getListeners().toArray(listenerArray);
                    CameraEventListener[] listenersToNotify = listenerArray;
                    int count = listenerArray.length;

                    for (int i = 0; i < count; ++i) {
                        CameraEventListener listener = listenersToNotify[i];
                        if (listener != null && listener instanceof P2PApi) {
                            ((P2PApi) listener).onCameraUpdate(deviceId, data);
                        }
                    }

                }
            }
        });
    }

    /**
     * Lookup order is LAN map, then plain id list, then online map. A camera present in both maps
     * returns its LAN peer id. An empty id, or one found nowhere, returns null.
     */
    public String getFullPeerId(String cameraId) {
        if (!TextUtils.isEmpty(cameraId)) {
            if (lanCameras.containsKey(cameraId)) {
                return lanCameras.get(cameraId);
            }
            if (cameraIds.contains(cameraId)) {
                return cameraId;
            }
            if (onlineCameras.containsKey(cameraId)) {
                return onlineCameras.get(cameraId);
            }
        }
        return null;
    }


    /**
     * Checks only the two maps, so an id held only in cameraIds counts as offline.
     */
    public boolean isP2POnline(String cameraId) {
        if (instance == null || TextUtils.isEmpty(cameraId))
            return false;

        return CameraManager.getInstance().getOnlineCameras().containsKey(cameraId) || CameraManager.getInstance().getLanCameras().containsKey(cameraId);
    }
}
