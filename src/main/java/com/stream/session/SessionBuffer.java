/*
 * Keeps up to 12 camera sessions keyed by a string id, in most-recently-used order, and owns a
 * background HandlerThread that runs posted tasks. sessions and order always hold the same ids and
 * change only under the lock on order. Each add or lookup hit moves an id to the front, and
 * trimming evicts from the back. Every session leaving the buffer, by replacement, removal,
 * eviction or clear, is uninit-ed while that lock is held.
 */
package com.stream.session;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.e.a.camera.CameraSessionApi;
import com.v2.clsdk.core.ClSdkLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SessionBuffer<T extends CameraSessionApi> {
    
    private Map<String, T> sessions = new HashMap<>();
    // most recently used id first
    private List<String> order = new ArrayList<>();
    
    /**
     * Started in the constructor; Runnables given to post run on its looper.
     */
    private HandlerThread thread = new HandlerThread(SessionBuffer.class.getSimpleName());
    private Handler handler;
    
    public SessionBuffer() {
        thread.start();
        // A message with what 1 quits the looper and other messages are ignored; posted Runnables
        // are dispatched to their callback, not to handleMessage.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                int what = msg.what;
                if (what == 1) {
                    getLooper().quit();
                    ClSdkLog.logDebug(SessionBuffer.class.getSimpleName(), 
                                      "StreamSessionBuffer looper quits:" + getLooper().getThread().getId());
                }
            }
        };
        ClSdkLog.logDebug(SessionBuffer.class.getSimpleName(), "StreamSessionBuffer looper begins:" + (thread != null ? thread.getId() : -1L));
    }
    
    /**
     * Adding an id that is already present moves it to the front and uninitialises the session it
     * replaces, unless that is the same session.
     */
    public void addSession(String url, T session) {
        
        // Removing before inserting at index 0 keeps each id in order exactly once.
        synchronized (order) {
            T old = sessions.put(url, session);
            order.remove(url);
            order.add(0, url);
            if (old != null && old != session) {
                old.uninit();
            }
            // Runs on every add, including when the same session is added again.
            session.attachStreamBuffer(this);
            ClSdkLog.logDebug(SessionBuffer.class.getSimpleName(),       
                              String.format("add new streamSession=[%s], current cache [%s]", url, order.size()));
        }
        
        // Called after the lock is released and takes it again, so adding a 13th distinct id
        // evicts the least recently used one.
        trimCache();
    }
    
    /**
     * Returns null for an unknown id and leaves order untouched; a hit moves the id to the front,
     * so lookups count as use when choosing what to evict.
     */
    public CameraSessionApi getSession(String url) {
    
        synchronized (order) {
            CameraSessionApi session = sessions.get(url);
            if (session != null) {
                order.remove(url);
                order.add(0, url);
            }
            return session;
        }
    }

    /**
     * Lists ids in HashMap iteration order, not recency order, and reads the map without taking
     * the lock on order.
     */
    @Override
    public String toString() {
        if (sessions == null) {
            return "null";
        }

        Set<Map.Entry<String, T>> ss = sessions.entrySet();
        StringBuilder sb = new StringBuilder();

        for (Map.Entry<String, T> entry : ss) {
            sb.append(entry.getKey()).append(" ");
        }

        return sb.toString();
    }

    /**
     * Returns true only when a session was mapped to srcId; for an unknown id the order.remove
     * call changes nothing and the result is false.
     */
    public boolean removeSession(String srcId) {
        
        synchronized (order) {
            
            order.remove(srcId);
            
            CameraSessionApi streamSession = sessions.remove(srcId);

            ClSdkLog.logDebug(SessionBuffer.class.getSimpleName(),
                    String.format(
                            "remove obsolete streamSession=[%s],srcId=[%s],current cache [%s]",
                            streamSession, srcId, order.size()));

            if (streamSession != null) {
                streamSession.uninit();
                return true;
            }
        
        }
        
        return false;
    }
    
    private void trimCache() {
        ClSdkLog.logDebug(SessionBuffer.class.getSimpleName(), "check no used items");

        synchronized (order) {
            // drop the least recently used sessions beyond 12 entries
            while (order.size() > 12) {
                String srcId = order.remove(order.size() - 1);
                
                CameraSessionApi streamSession = sessions.remove(srcId);
                
                ClSdkLog.logDebug(SessionBuffer.class.getSimpleName(),
                        String.format(
                                "remove unused streamSession [%s], srcId [%s], current cache [%s]",
                                streamSession, srcId, order.size()));
                
                // Every id in order has a session in the map, so streamSession is not null here.
                streamSession.uninit();
            }
        }
    }
    
    /**
     * Each session is uninit-ed after both collections are emptied, still under the lock.
     */
    public void clear() {
        ClSdkLog.logDebug(SessionBuffer.class.getSimpleName(), "clear");
        synchronized (order) {
            // The array is sized from order but filled from the map; both hold the same ids, so
            // the sizes match.
            CameraSessionApi[] targets = new CameraSessionApi[order.size()];
            sessions.values().toArray(targets);
            sessions.clear();
            order.clear();
            
            for (CameraSessionApi streamSession : targets) {
                streamSession.uninit();
            }
        }
    }
    
    /**
     * Returns Handler.post's result, which is false once the looper has quit after message 1; the
     * log line is written either way.
     */
    public boolean post(Runnable run) {
        boolean r = false;
        if (handler != null) {
            r = handler.post(run);
        }
        ClSdkLog.logDebug(SessionBuffer.class.getSimpleName(), "post 2 handler:" + run);
        return r;
    }
    
}
