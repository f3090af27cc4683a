/*
 * Saves per-module update records as a JSON array string in shared preferences and tracks which
 * app version last launched. saveModulesInfo takes the records as a list of maps, and
 * loadModulesInfo returns them as HashMaps with four fixed keys. Every method reads the static
 * context from UpdateConfig, so UpdateConfig.init must set it first.
 */
package dalrenor.reactnative.a;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModuleInfoStore {
	static String MODULE_INFO_PREFS_NAME = "LOCAL_MODULE_INFO";
	static String MODULES_INFO_KEY = "MODULES_INFO";
	static String FIRST_LAUNCH_KEY = "IS_FIRST_LAUCHED";
	
	/**
	 * Missing fields fall back to an empty string, 0 or false. A parse error stops the loop and
	 * returns the entries read so far, and absent or empty data gives an empty list.
	 */
	public static synchronized ArrayList loadModulesInfo() {
		final SharedPreferences prefs = UpdateConfig.context.getSharedPreferences(MODULE_INFO_PREFS_NAME, 0);
		String savedJson = prefs.getString(MODULES_INFO_KEY, null);
		if (TextUtils.isEmpty(savedJson)) {
			return new ArrayList();
		} else {
			ArrayList result = new ArrayList<>();
			try {
				JSONArray jsonArray = new JSONArray(savedJson);
				for(int i = 0; i < jsonArray.length(); i++) {
					JSONObject moduleInfo = jsonArray.getJSONObject(i);
					HashMap map = new HashMap();
					map.put("code", moduleInfo.optString("code"));
					map.put("releaseVersion", moduleInfo.optInt("releaseVersion"));
					map.put("oldReleaseVersion", moduleInfo.optInt("oldReleaseVersion"));
					map.put("isRemoteVersion", moduleInfo.optBoolean("isRemoteVersion"));
					result.add(map);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			
			
			return result;
		}
	}

	public static synchronized void saveModulesInfo(List modulesInfo) {
		assert modulesInfo != null;
		final SharedPreferences prefs = UpdateConfig.context.getSharedPreferences(MODULE_INFO_PREFS_NAME, 0);
		final SharedPreferences.Editor editor = prefs.edit();

		// Each map in the list becomes a JSON object, and commit writes synchronously before
		// returning.
		JSONArray jsonArray = new JSONArray(modulesInfo);
		String savedJson = jsonArray.toString();
		editor.putString(MODULES_INFO_KEY, savedJson);
		
		editor.commit();
	}
	
	/**
	 * 判断当前版本是不是第一次启动
	 */
	public static boolean isFirstLaunchAfterUpdate(){
		try {
			PackageInfo packageInfo = UpdateConfig.context.getPackageManager().getPackageInfo(UpdateConfig.context.getPackageName(), 0);
			String appVersion = packageInfo.versionName;
			
			SharedPreferences prefs = UpdateConfig.context.getSharedPreferences(MODULE_INFO_PREFS_NAME, Context.MODE_PRIVATE);
			String lastLaunchedVersion = prefs.getString(FIRST_LAUNCH_KEY, "");
			
			// The current version is stored here, so only the first call after a version change
			// returns true. On a fresh install the stored value is empty and the result is true.
			if (!appVersion.equals(lastLaunchedVersion)) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(FIRST_LAUNCH_KEY, appVersion);
				editor.commit();
				return true;
			} else{
				return false;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		} 
	}
}
