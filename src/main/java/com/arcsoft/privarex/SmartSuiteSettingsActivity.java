/*
 * Before the base web screen starts, packs two intent extras into a JSON object and writes it back
 * into the same intent as a JSON string under ..WebViewPostData.
 */
package com.arcsoft.privarex;

import android.os.Bundle;

import com.arcsoft.closeli.h5.DHWebActivity;
import com.privarex.cljsbridge.protocol.BridgeJson;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The H5 settings page of a smart-suite (IoT) device: the web screen, posting the device's MAC
 * (".src") and name (".devicename") under the keys the device page itself uses.
 */
public class SmartSuiteSettingsActivity extends DHWebActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // This runs before super.onCreate, so the intent already carries the post data when the
        // base class starts.
        JSONObject post = new JSONObject();
        try {
            post.put("deviceMac", getIntent().getStringExtra(".src"));
            post.put("deviceName", getIntent().getStringExtra(".devicename"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getIntent().putExtra("..WebViewPostData", BridgeJson.toJson(post));
        super.onCreate(savedInstanceState);
    }
}
