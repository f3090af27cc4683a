/*
 * Supplies Firebase as a push channel through one shared instance: the token comes from
 * FirebaseInstanceId, start and stop do nothing, and getOsType reports the fixed value 26.
 */
package com.arcsoft.privarex.push;

import com.arcsoft.privarex.push2.PushChannel;
import com.google.firebase.iid.FirebaseInstanceId;

public class FirebasePushProvider implements PushChannel {

    private FirebasePushProvider() {
    }

    /**
     * The holder class is initialized on the first getInstance call, so the single instance is
     * created lazily and only once.
     */
    private static class InstanceHolder {
        private static final PushChannel INSTANCE = new FirebasePushProvider();
    }

    public static PushChannel getInstance() {
        return InstanceHolder.INSTANCE;
    }

    @Override
    public String getToken2() {
        return FirebaseInstanceId.getInstance().getToken();
    }

    @Override
    public void start() {
    }

    @Override
    public int getOsType() {
        return 26;
    }

    @Override
    public void stop() {
        // do nothing
    }

}
