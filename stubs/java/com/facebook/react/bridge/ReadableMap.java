package com.facebook.react.bridge;

import java.util.Map;

// Stands in for React Native (not served by any registry): a map of values passed from JS to a
// native method, backed by a plain map.
public class ReadableMap {
    private final Map<String, Object> values;

    public ReadableMap(Map<String, Object> values) {
        this.values = values;
    }

    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    public String getString(String name) {
        return (String) values.get(name);
    }
}
