package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for a Firebase Cloud Messaging message (Firebase is not served by any registry).
 */
public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    public Map<String, String> getData() {
        return data;
    }
}
