/*
 * Builds the common JSON envelope for native-to-JavaScript messages and turns lists of maps into
 * JSON arrays. Each overload funnels into the five-argument createModelData, passing null for the
 * fields it lacks, which that method turns into defaults.
 */
package dalrenor;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModelJsonHelper {
    /**
     * 默认创建一个Model对象
     */
    static JSONObject createModelData(String action) {
        // The single argument goes into activity, not action, and action then defaults to
        // "message".
        return createModelData(null, action, null, null, null);
    }

    static JSONObject createModelData(String action, String activity) {
        return createModelData(action, activity, null, null, null);
    }

    static JSONObject createModelData(String action, String activity, String type) {
        return createModelData(action, activity, type, null, null);
    }

    static JSONObject createModelData(String action, String activity, String type, String msg) {
        return createModelData(action, activity, type, msg, null);
    }

    /**
     * Empty or null action becomes "message" and empty code, msg or type become "0", so (null,
     * "reload", "2") gives
     * {"action":"message","data":{"activity":"reload","code":"2","msg":"0","type":"0"}}.
     */
    static JSONObject createModelData(String action, String activity, String type, String msg, String data_type) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("action", TextUtils.isEmpty(action) ? "message" : action);
            JSONObject data = new JSONObject();
            data.put("activity", activity);
            data.put("code", TextUtils.isEmpty(type) ? "0" : type);
            data.put("msg", TextUtils.isEmpty(msg) ? "0" : msg);
            data.put("type", TextUtils.isEmpty(data_type) ? "0" : data_type);
            obj.put("data", data);

            return obj;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * A null list gives an empty array; each map becomes a JSONObject keyed by its entries' keys
     * as strings.
     */
    protected static JSONArray objectArrayToJsonArray(ArrayList<Map> objarr) throws JSONException {
        if (objarr == null) return new JSONArray();
        Iterator<Map> it = objarr.iterator();
        JSONArray arr = new JSONArray();
        while (it.hasNext()) {
            Map obj = it.next();
            JSONObject json = new JSONObject();
            for (Map.Entry entry : (Set<Map.Entry>) obj.entrySet()) {
                json.put(entry.getKey().toString(), entry.getValue());
            }
            arr.put(json);
        }
        return arr;
    }
}
