/*
 * Carries out screen-related commands from the web bridge on the hosting Activity: changing
 * brightness and keep-screen-on, opening the system Wi-Fi settings, and replying with the
 * account's id. handleCommand picks the branch from the command's activity field, ignoring case.
 * Brightness "high" saves the current system brightness before forcing full brightness, and
 * "normal" restores that saved value, so a restore only happens after a "high". The context must
 * be an Activity for every window and launch path.
 */
package com.arcsoft.closeli.h5;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.arcsoft.privarex.request.AccountManager;
import com.privarex.cljsbridge.BridgeCallback;

import org.json.JSONObject;

public class ScreenController {
    /**
     * -1 means nothing has been saved yet, so "normal" does nothing until a "high" has stored a
     * value.
     */
    private int savedBrightness = -1;
    private Context context;
    public ScreenController(Context context) {
        this.context = context;
    }

    public void handleCommand(JSONObject command, BridgeCallback callback) {
        if (command == null) return;
        String activity = command.optString("activity");
        if (activity.equalsIgnoreCase("adjustScreen")) {
            String luminanceLevel = command.optString("luminanceLevel");
            // optBoolean gives false when alwaysOn is missing, so an adjustScreen command without
            // it clears keep-screen-on.
            boolean alwaysOn = command.optBoolean("alwaysOn");
            if ("high".equalsIgnoreCase(luminanceLevel)) {// high, normal
                // This reads the system-wide setting, and the restore later applies that value as
                // a window override rather than handing control back to the system.
                savedBrightness = getScreenBrightness();
                setScreenBrightness(255);
            } else if ("normal".equalsIgnoreCase(luminanceLevel)) {
                if (savedBrightness >= 0)
                    setScreenBrightness(savedBrightness);
            }
            setKeepScreenOn(alwaysOn);
        } else if (activity.equalsIgnoreCase("goRootWIFI")){
            Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            ((Activity)context).startActivityForResult(intent, 0x0a);
        } else if (activity.equalsIgnoreCase("getCurrentMobile")) {
           sendMobileNumber(activity, callback);
        }
    }

    /**
     * Replies through the callback with code "0" and mobile set from
     * AccountManager.getUnifiedId(). The callback must be non-null for this activity.
     */
    private void sendMobileNumber(String activity, BridgeCallback callback) {
        JsMessage jsMessage = JsMessage.create(activity);
        jsMessage.put("code","0");
        jsMessage.put("mobile",AccountManager.getUnifiedId());
        callback.onResult(jsMessage.toJsonString());
    }

    public int getScreenBrightness() {
        // Fallback used when there is no context or the brightness setting cannot be found.
        int def = 100;
        try {
            if (context == null) return def;
            return Settings.System.getInt(context
                            .getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return def;
    }

    public void setScreenBrightness(int level) {
        Window window = ((Activity)context).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // A negative screenBrightness tells the window to follow the system brightness again.
        if (level == -1) {
            params.screenBrightness = -1.0F;
        } else {
            // Levels at or below zero become 1, so the window is never set fully dark. For
            // example, 255 maps to 1.0F and 128 maps to about 0.502F.
            if (level <= 0) {
                level = 1;
            }
            params.screenBrightness = (level / 255.0F);
        }
        window.setAttributes(params);
    }

    public void setKeepScreenOn(boolean on) {
        // Toggles FLAG_KEEP_SCREEN_ON on the activity's own window, so it only takes effect while
        // that window is showing.
        if (on)
            ((Activity)context).getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            ((Activity)context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
}
