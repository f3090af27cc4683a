/*
 * Adapts a Wi-Fi entry from either of two source types into a list row and derives its display
 * texts. Both constructors copy the source fields into the public fields, then read five localized
 * signal strings from the Context resources once. getSecurityLabel and getAuthType parse the
 * capabilities text by lowercase substring matching, and getSignalText maps the numeric level onto
 * the cached strings. The public fields stay writable, as createPlaceholder shows by overwriting
 * them after construction.
 */
package com.arcsoft.closeli.data;

import android.content.Context;
import android.text.TextUtils;

import com.arcsoft.closeli.discovery.DiscoveryMessage;
import com.camera.app.model.WifiInfo2;

import tosee.tocoding.com.en.R;

public class WifiListItem {
    public String bssid;
    public String ssid;
    public String capabilities;
    public int level = 0;
    public boolean connected = false;
    public int priority = 0;

    private Context context;

    private final String notInRangeText;
    private final String poorText;
    private final String fairText;
    private final String goodText;
    private final String excellentText;


    /**
     * A null info leaves the defaults: level 0 (not in range), not connected, and null strings.
     */
    public WifiListItem(Context context, DiscoveryMessage.WifiInfo info) {
        applyInfo(info);
        this.context = context;

        notInRangeText = this.context.getResources().getString(R.string.wifi_item_signal_not_in_range);
        poorText = this.context.getResources().getString(R.string.wifi_item_signal_poor);
        fairText = this.context.getResources().getString(R.string.wifi_item_signal_fair);
        goodText = this.context.getResources().getString(R.string.wifi_item_signal_good);
        excellentText = this.context.getResources().getString(R.string.wifi_item_signal_excellent);
    }

    public WifiListItem(Context context, WifiInfo2 wifiInfo2) {
        applyInfo(wifiInfo2);
        this.context = context;

        notInRangeText = this.context.getResources().getString(R.string.wifi_item_signal_not_in_range);
        poorText = this.context.getResources().getString(R.string.wifi_item_signal_poor);
        fairText = this.context.getResources().getString(R.string.wifi_item_signal_fair);
        goodText = this.context.getResources().getString(R.string.wifi_item_signal_good);
        excellentText = this.context.getResources().getString(R.string.wifi_item_signal_excellent);
    }

    private void applyInfo(DiscoveryMessage.WifiInfo info) {
        if(info != null) {
            bssid = info.ssid;
            ssid = info.password;
            level = info.securityType;
            capabilities = info.macAddress;
            connected = info.signal == 1 ? true : false;
        }
    }

    /**
     * A null argument leaves the field defaults; connected is true only when getConnected returns
     * exactly 1.
     */
    private void applyInfo(WifiInfo2 wifiInfo2) {
        if(wifiInfo2 != null) {
            bssid = wifiInfo2.getBssid();
            ssid = wifiInfo2.getSsid();
            level = wifiInfo2.getSignal();
            capabilities = wifiInfo2.getEncryption();
            connected = wifiInfo2.getConnected() == 1 ? true : false;
        }
    }

    public String getBssid() {
        return bssid;
    }

    public String getSsid() {
        return ssid;
    }

    public String getCapabilities() {
        return capabilities;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * A connected item returns the connected string whatever its capabilities. Otherwise any text
     * containing wpa2 also contains wpa, so "[WPA2-PSK-CCMP]" builds " WPA/WPA2"; WEP is added
     * only when nothing else matched. An empty result is returned as is, otherwise it goes into
     * the wifi_item_secured_with format, leading space included.
     */
    public String getSecurityLabel() {
        if(connected) {
            return context.getString(R.string.wifi_item_connected);
        }

        StringBuilder builder = new StringBuilder();
        if (capabilities != null) {
            if (capabilities.toLowerCase().contains("wpa")) {
                builder.append(" WPA");
            }
            if (capabilities.toLowerCase().contains("wpa2")) {
                if (builder.length() == 0) {
                    builder.append(" WPA2");
                } else {
                    builder.append("/WPA2");
                }
            }

            if(capabilities.toLowerCase().contains("wep")) {
                if (builder.length() == 0) {
                    builder.append(" WEP");
                }
            }
        }

        return TextUtils.isEmpty(builder.toString()) ? builder.toString()
                : String.format(context.getString(R.string.wifi_item_secured_with), builder.toString());
    }

    /**
     * Same matching as getSecurityLabel without the connected check or leading space, plus a PSK
     * part: "[WPA2-PSK-CCMP]" gives "WPA/WPA2 PSK", "[WEP]" gives "WEP", and null capabilities
     * give an empty string.
     */
    public String getAuthType() {
        StringBuilder builder = new StringBuilder();
        if (capabilities != null) {
            if (capabilities.toLowerCase().contains("wpa")) {
                builder.append("WPA");
            }
            if (capabilities.toLowerCase().contains("wpa2")) {
                if (builder.length() == 0) {
                    builder.append("WPA2");
                } else {
                    builder.append("/WPA2");
                }
            }
            if (capabilities.toLowerCase().contains("psk")) {
                if (builder.length() == 0) {
                    builder.append("PSK");
                } else {
                    builder.append(" PSK");
                }
            }

            if(capabilities.toLowerCase().contains("wep")) {
                if (builder.length() == 0) {
                    builder.append("WEP");
                }
            }
        }

        if (builder.length() <= 0) {
            builder.append("");
        }

        return builder.toString();
    }

    /**
     * Levels 4 and 5 both read as excellent; any value outside 0 to 5, negatives included, falls
     * back to the not-in-range text, e.g. level 3 gives the good text and level 7 the not-in-range
     * one.
     */
    public String getSignalText () {
        String signal;
        switch(level) {
            case 0:
                signal = notInRangeText;
                break;
            case 1:
                signal = poorText;
                break;
            case 2:
                signal = fairText;
                break;
            case 3:
                signal = goodText;
                break;
            case 4:
            case 5:
                signal = excellentText;
                break;
            default:
                signal = notInRangeText;
                break;
        }

        return signal;
    }

    /**
     * Fields are set explicitly after construction so the placeholder carries the given ssid,
     * capabilities WPA and the not-connected state whatever the WifiInfo2 constructor maps; its
     * security label is therefore the secured-with text around " WPA".
     */
    public static WifiListItem createPlaceholder(Context context, String ssid) {
        WifiListItem item = new WifiListItem(context, new WifiInfo2("bssid", "ssid", "WPA", null));
        item.ssid = ssid;
        item.connected = false;
        item.capabilities = "WPA";
        item.bssid = "bssid";

        return item;
    }
}
