/*
 * Gives code a shared object to parse through, handing every call on to JsonUtils.fromJson.
 */
package com.v2.clsdk.core.util;

import com.v2.clhttpclient.utils.JsonUtils;

/**
 * Parses a reply body into a result bean with the SDK's Gson settings (bad numbers read as 0).
 */
public class JsonParser {

    /**
     * Holds no state, so one eagerly built instance serves every caller.
     */
    private static final JsonParser instance = new JsonParser();

    public static JsonParser getInstance() {
        return instance;
    }

    /**
     * @return the bean, or null when json is empty or not valid JSON
     */
    public <T> T parse(Class<T> clazz, String json) {
        // Note the order: this method takes the class first, while JsonUtils.fromJson takes the
        // body first.
        return JsonUtils.fromJson(json, clazz);
    }
}
