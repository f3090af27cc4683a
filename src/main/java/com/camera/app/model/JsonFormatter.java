/*
 * Serialises an object to a JSON string by reflection over the fields its class declares. Simple
 * values are written directly, and other objects become nested JSON strings through toNestedJson,
 * which carries a list of classes already on the path.
 */
package com.camera.app.model;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.v2.clsdk.core.ClSdkLog;

public class JsonFormatter {

    public static String toJson(Object source) {
        if (source == null) {
            return null;
        }
        JSONObject jsonObject = new JSONObject();
        // getDeclaredFields covers only the runtime class itself, statics included and inherited
        // fields excluded, so a subclass instance serialises just the subclass's own fields.
        Field[] fields = source.getClass().getDeclaredFields();
        // An object whose class declares no fields gives null, not "{}".
        if (fields == null || fields.length <= 0) {
            return null;
        }
        String str = "XMPPMESSAGEMANAGER";
        for (Field field : fields) {
            try {
                field.setAccessible(true);
                Object end = field.get(source);
                if (end == null) {
                    // A null field is written as the string "null", not JSON null, so the key is
                    // kept: a field count = null becomes "count":"null".
                    jsonObject.put(field.getName(), String.valueOf(end));
                } else if (isSimpleType(end)) {
                    jsonObject.put(field.getName(), end);
                } else {
                    List<Class<?>> ignoreClass = new ArrayList<>();
                    ignoreClass.add(source.getClass());
                    // toNestedJson returns a string, so the child appears as a quoted, escaped
                    // JSON string inside the parent rather than as a nested object.
                    jsonObject.put(field.getName(), toNestedJson(ignoreClass, end));
                }
            } catch (Exception e) {
                // A field that fails to read or write is logged and left out; the remaining fields
                // are still written.
                ClSdkLog.logException(str, e, "formatObjectToJson occur unexpectd error");
            }
        }
        return jsonObject.toString();
    }

    private static boolean isSimpleType(Object object) {
        return object instanceof Integer
                || object instanceof Double
                || object instanceof Float
                || object instanceof Character
                || object instanceof Byte
                || object instanceof Short
                || object instanceof Long
                || object instanceof String
                || object instanceof Boolean;
    }

    // Fields whose class is already on the path are skipped to avoid endless recursion.
    private static String toNestedJson(List<Class<?>> ignoreClass, Object object) {
        JSONObject jsonObject = new JSONObject();
        if (object != null) {
            Field[] fields = object.getClass().getDeclaredFields();
            if (fields == null || fields.length <= 0) {
                return jsonObject.toString();
            }
            String str = "XMPPMESSAGEMANAGER";
            for (Field field : fields) {
                try {
                    field.setAccessible(true);
                    Object subJsonObject = field.get(object);
                    if (subJsonObject == null) {
                        jsonObject.put(field.getName(), String.valueOf(subJsonObject));
                    } else if (isSimpleType(subJsonObject)) {
                        jsonObject.put(field.getName(), subJsonObject);
                    } else if (!ignoreClass.contains(subJsonObject.getClass())) {
                        List<Class<?>> classList = new ArrayList<>();
                        classList.addAll(ignoreClass);
                        classList.add(object.getClass());
                        jsonObject.put(field.getName(), toNestedJson(classList, subJsonObject));
                    }
                } catch (Exception e) {
                    ClSdkLog.logException(str, e, "formatObjectToJson with igored class occur unexpectd error");
                }
            }
        }
        return jsonObject.toString();
    }
}
