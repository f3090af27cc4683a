package com.google.firebase.iid;

/**
 * Stand-in for Firebase's instance id (Firebase is not served by any registry): this host is not
 * registered with Firebase, so it has no push token.
 */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
