/*
 * Fetches connection addresses and privilege info for this product from two backend hosts.
 * getP2pAddress signs a small JSON lookup request with the product secret via encryptValue, posts
 * it raw to the lookup host and digs the xmpp host and port out of a nested reply.
 * getLogonPrivInfo sends an encrypted, compressed XML request to the homelink host and returns the
 * parsed result synchronously.
 */
package com.v2.clsdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.camera.app.model.HostPort;
import com.camera.app.stream.StreamUrls;
import com.http.client.HttpResult;
import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clhttpclient.api.CryptoManager;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.core.util.Encryptor;
import com.v2.clsdk.model.LogonPrivInfoResult;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class P2pAddressApi extends BaseRequestWrapper {

    public static P2pAddressApi create(BaseConfiguration config) {
        return new P2pAddressApi(config);
    }

    private P2pAddressApi(BaseConfiguration config) {
        this.configuration = config;
    }

    /**
     * The sign is produced by CryptoManager's encrypt, keyed with the product_secret from the
     * shared configuration.
     */
    @Override
    public String encryptValue(String value) {
        String secretKey = (String) configuration.getValue("product_secret");
        return CryptoManager.getInstance().encrypt(secretKey, value);
    }

    @Override
    public String decryptValue(String value) {
        return null;
    }

    @Override
    public String encryptPayload(String value) {
        return null;
    }

    public HostPort getP2pAddress(Context context) {
        try {
            JSONObject params = new JSONObject();
            params.put("client_id", configuration.getValue("product_key"));
            params.put("type", 1);
            params.put("device_id", StreamUrls.getStoragePath(context));
            // The sign covers the serialized request without the sign field, so it has to be
            // computed before that field is added.
            String sign = encryptValue(params.toString());
            params.put("sign", sign);

            String postData = params.toString();
            HttpResult result = requestRaw(requestHelper.getLookupHost(), "/lookup/v1/address/get", postData);
            String text = null;
            if (result.getSdkCode() == 0) {
                text = result.getMessage();
            } else {
                return null;
            }

            if (!TextUtils.isEmpty(text)) {
                JSONObject json = new JSONObject(text);
                // optInt returns 0 when failflag is absent, so a reply without it counts as
                // success.
                int failFlag = json.optInt("failflag");
                if (failFlag == 0) {
                    JSONObject data = json.optJSONObject("data");
                    if (data != null) {
                        // The xmpp value is itself a JSON string and is parsed a second time
                        // below; a missing port reads as 0.
                        String xmppInfo = data.optString("xmpp");
                        if (!TextUtils.isEmpty(xmppInfo)) {
                            JSONObject xmpp = new JSONObject(xmppInfo);
                            if (xmpp != null) {
                                String address = xmpp.optString("address");
                                int port = xmpp.optInt("port");
                                if (!TextUtils.isEmpty(address)) {
                                    HostPort hostPort = new HostPort();
                                    hostPort.host = address;
                                    hostPort.port = port;
                                    return hostPort;
                                }
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            ClSdkLog.logDebug("P2pRequestAPI", "json exception " + e.toString());
        }
        // Null covers a non-zero SDK code, any missing or empty field, and malformed JSON.
        return null;
    }

    public LogonPrivInfoResult getLogonPrivInfo() {
        String params = "";
        try {
            String xml = String.format("<?xml version=\"1.0\" encoding=\"utf-8\" ?>" +
                    "<ExtendInfo>" +
                    "<action>getPrivs</action>" +
                    "<productKey>%s</productKey>" +
                    "</ExtendInfo>",
                    configuration.getValue("product_key"));
            // The steps run DES to hex, then gzip and Base64, then URL encoding, so the receiver
            // has to undo them in reverse order.
            String encryptXml = Encryptor.desEncryptHex(xml);
            String compressedXml = Encryptor.gzipBase64(encryptXml);
            params = String.format("homelinkreq=%s", URLEncoder.encode(compressedXml));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If building the body threw, params is still empty and the request goes out with no
        // homelinkreq value.
        return sendSync(requestHelper.getHomelinkHost(), "/tomcat-v1/homelink", params, LogonPrivInfoResult.class);
    }
}
