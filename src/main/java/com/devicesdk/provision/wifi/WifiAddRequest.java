/*
 * Builds the text a new camera reads during provisioning. Fields are set through the constructor
 * and setters in any order, and nothing is cached: every call to toString, head or tail rebuilds
 * the JSON from the current fields, so a change made after showing one QR half alters the other
 * half. putOpt drops optional text fields left null, while visibility and zeroPrefix are always
 * written as numbers.
 */
package com.devicesdk.provision.wifi;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The provisioning message that tells a new camera which Wi-Fi to join and which account to bind
 * to; it is shown as QR code(s) or sent by SmartLink. Its text ({@link #toString()}) is a JSON
 * object: {"type","username","credential","ssid","password","visibility","zeroPrefix","locale"};
 * {@link #head()} and {@link #tail()} are its two halves, for two QR codes when it is too long for
 * one.
 */
public class WifiAddRequest {

    /**
     * Whether the network broadcasts its SSID.
     */
    public enum Visibility {
        Visible(0),
        Hidden(1);

        private final int code;

        Visibility(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    private String ssid;
    private String password;
    private String credential;
    private Visibility visibility;
    /**
     * type, username, zeroPrefix and locale have no constructor parameter, so they stay null or
     * false until their setters run.
     */
    private String type;
    private String username;
    private boolean zeroPrefix;
    private String locale;

    public WifiAddRequest(String ssid, String password, String credential, Visibility visibility) {
        this.ssid = ssid;
        this.password = password;
        this.credential = credential;
        this.visibility = visibility;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * The account's short token (or password) the camera binds with.
     */
    public void setCredential(String credential) {
        this.credential = credential;
    }

    public void setVisibility(Visibility visibility) {
        this.visibility = visibility;
    }

    /**
     * The app's product code.
     */
    public void setType(String type) {
        this.type = type;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Whether the locale carries the country-code prefix.
     */
    public void setZeroPrefix(boolean zeroPrefix) {
        this.zeroPrefix = zeroPrefix;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String head() {
        String text = toString();
        // Integer division puts the shorter half first for an odd length: a 101-character text
        // gives head characters 0 to 49 and tail 50 to 100, so head() + tail() equals toString()
        // as long as no field changes between the two calls.
        return text.substring(0, text.length() / 2);
    }

    public String tail() {
        String text = toString();
        return text.substring(text.length() / 2);
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.putOpt("type", type);
            json.putOpt("username", username);
            json.putOpt("credential", credential);
            json.putOpt("ssid", ssid);
            json.putOpt("password", password);
            // A null visibility is written as Visible's code 0, so the key is present even when
            // never set.
            json.put("visibility", visibility == null ? Visibility.Visible.getCode() : visibility.getCode());
            // The flag goes into the JSON as 1 or 0, not as a boolean.
            json.put("zeroPrefix", zeroPrefix ? 1 : 0);
            json.putOpt("locale", locale);
        } catch (JSONException e) {
            // On this path head() and tail() both come out empty too, since they split this same
            // text.
            return "";
        }
        return json.toString();
    }
}
