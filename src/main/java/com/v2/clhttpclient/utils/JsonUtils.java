/*
 * Wraps one shared Gson instance, built once in the static block with a custom TimelineClipResult
 * deserializer and the AdapterIntegerDefault0, AdapterLongDefault0 and AdapterDoubleDefault0
 * adapters. fromJson, fromJsonArray and toJson delegate to it and return null instead of throwing
 * on JsonSyntaxException. parseToMap uses org.json rather than Gson to flatten one JSON object
 * into string pairs.
 */
package com.v2.clhttpclient.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.v2.clhttpclient.api.model.TimelineClipResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
    /**
     * 解析时间线片段结果，fileId 可为数组或单个数值
     */
    private static JsonDeserializer<TimelineClipResult> timelineClipDeserializer = new JsonDeserializer<TimelineClipResult>() {
        @Override
        public TimelineClipResult deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            return parseTimelineClip(json, typeOfT, context);
        }

        public TimelineClipResult parseTimelineClip(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            JsonObject jsonObject = json.getAsJsonObject();

            List<Long> fileId = new ArrayList<>();
            // If the code key is absent, code is 0.
            int code = jsonObject.get("code") == null ? 0 : jsonObject.get("code").getAsInt();

            String error = null;
            String description = null;
            // A JSON null or object value makes getAsString throw UnsupportedOperationException.
            // The exception is caught, so the field being read, and any not yet read, stay null
            // rather than empty.
            try {
                if (jsonObject.get("error") == null) {
                    error = "";
                } else {
                    error = jsonObject.get("error").getAsString();
                }

                if (jsonObject.get("description") == null) {
                    description = "";
                } else {
                    description = jsonObject.get("description").getAsString();
                }
            } catch (UnsupportedOperationException ex) {
                ex.printStackTrace();
            }

            // A number, or a numeric string such as "12", becomes a one-element list, e.g. 7 gives
            // [7], while [3,4] gives [3,4]. Any other shape, or a missing key, leaves the list
            // empty, never null.
            if (jsonObject.get("fileId") != null) {
                JsonElement element = jsonObject.get("fileId");
                if (element.isJsonArray()) {
                    JsonArray jsonArray = element.getAsJsonArray();
                    for (int i = 0; i < jsonArray.size(); i++) {
                        // Each element must be a number or a numeric string. Anything else throws
                        // out of the whole parse.
                        fileId.add(jsonArray.get(i).getAsLong());
                    }
                } else if (element.isJsonPrimitive()) {
                    fileId.add(element.getAsLong());
                }
            }

            return new TimelineClipResult(code, error, description, fileId);
        }
    };

    /**
     * This is assigned only in the static block below, so every call shares the same registered
     * adapters.
     */
    private static Gson gson;

    static {
        if (gson == null) {
            GsonBuilder gsonBuilder = new GsonBuilder();

            // The adapter is registered for the exact class, so only TimelineClipResult itself
            // uses the custom deserializer.
            gsonBuilder.registerTypeAdapter(TimelineClipResult.class, timelineClipDeserializer);

            // Gson looks adapters up by exact type, so the boxed and the primitive class each need
            // their own entry.
            gsonBuilder.registerTypeAdapter(Integer.class, new AdapterIntegerDefault0());
            gsonBuilder.registerTypeAdapter(int.class, new AdapterIntegerDefault0());
            gsonBuilder.registerTypeAdapter(Double.class, new AdapterDoubleDefault0());
            gsonBuilder.registerTypeAdapter(double.class, new AdapterDoubleDefault0());
            gsonBuilder.registerTypeAdapter(Long.class, new AdapterLongDefault0());
            gsonBuilder.registerTypeAdapter(long.class, new AdapterLongDefault0());

            gson = gsonBuilder.create();
        }
    }

    public static <T> T fromJson(String jsonString, Class<T> claz) {
        // Null or empty input makes Gson return null, which looks the same as malformed input.
        // Only JsonSyntaxException is caught, so other exceptions thrown by an adapter reach the
        // caller.
        if (gson != null) {
            try {
                return gson.fromJson(jsonString, claz);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    /**
     * clazz must be an array class such as Foo[].class, so that Gson can build the array before it
     * is wrapped as a list.
     */
    public static <T> List<T> fromJsonArray(String jsonString, Class<T[]> clazz) {
        if (gson != null) {
            try {
                T[] list = gson.fromJson(jsonString, clazz);
                // The returned list is fixed-size, so adding to or removing from it throws; JSON
                // "null" or empty input gives null.
                return list == null ? null : Arrays.asList(list);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }

        }

        return null;
    }

    /**
     * A null object serialises to the text null, not to a null return.
     */
    public static String toJson(Object object) {
        if (gson != null) {
            try {
                return gson.toJson(object);
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * 解析json字符串到map
     */
    public static HashMap<String, String> parseToMap(String json) {
        // Null or empty input gives null, the same as malformed JSON, while {} gives an empty map.
        if (TextUtils.isEmpty(json)) {
            return null;
        }

        HashMap<String, String> map = new HashMap<>();

        try {
            JSONObject jsonObject = new JSONObject(json);

            Iterator it = jsonObject.keys();

            while (it.hasNext()) {
                String key = (String) it.next();
                // getString turns non-string values into text, so numbers, booleans and nested
                // objects or arrays arrive as their JSON text.
                String value = jsonObject.getString(key);
                // Every backslash is stripped from keys and values, e.g. a\b becomes ab. Two keys
                // that differ only by backslashes collapse, and one overwrites the other.
                map.put(key.replaceAll("\\\\", ""), value.replaceAll("\\\\", ""));
            }

            return map;
        } catch (JSONException e) {
            e.printStackTrace();

            return null;
        }
    }
}
