/*
 * Requests the list of global service domains for a device from the address host, signing the
 * request with an HMAC-SHA256 chain keyed by the product secret. queryGlobalDomains reads
 * product_key from the shared configuration, builds the JSON body and asks buildSign for a
 * signature. buildSign formats a canonical text and hands it to requestPlain, which derives the
 * signing key from the secret, the current UTC date and a fixed service id.
 */
package com.v2.clsdk.api;

import com.v2.clhttpclient.api.BaseConfiguration;
import com.v2.clhttpclient.api.BaseRequestWrapper;
import com.v2.clsdk.api.model.GetGlobalDomainsResult;
import com.v2.clsdk.core.crypto.Digests;
import com.v2.clsdk.core.crypto.Hmac;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalAddressApi extends BaseRequestWrapper {
    public static GlobalAddressApi create(BaseConfiguration config) {
        return new GlobalAddressApi(config);
    }

    private GlobalAddressApi(BaseConfiguration config) {
        this.configuration = config;
    }

    public GetGlobalDomainsResult queryGlobalDomains(String requestId,
                                                     String mac,
                                                     String version,
                                                     String[] services) {
        JSONObject params = new JSONObject();
        // The same millisecond value goes into both the signed text and the timestamp field, so
        // the two always match.
        long time = System.currentTimeMillis();
        String clientId = (String) configuration.getValue("product_key");
        String sign = buildSign(requestId, mac, time, clientId, version);
        try {
            params.put("request_id", requestId);
            params.put("timestamp", String.valueOf(time));

            JSONObject body = new JSONObject();
            body.put("product_key", clientId);
            body.put("device_unique", mac);
            body.put("version", version);
            JSONArray array = new JSONArray();
            // A null services array throws NullPointerException here, which the JSONException
            // handler does not catch.
            for (String service : services) {
                array.put(service);
            }
            body.put("services", array);
            params.put("request_address", body);
            params.put("sign", sign);

            String endpoint = requestHelper.getGlobalAddressHost();
            return send(endpoint, "/service/global/address", params.toString(),
                    GetGlobalDomainsResult.class, null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Reached only after a JSONException, so callers must handle a null result.
        return null;
    }

    private String buildSign(String requestId,
                             String mac,
                             long time,
                             String clientId,
                             String version) {
        try {
            String secret = (String) configuration.getValue("product_secret");
            // Example: requestId r1, key pk, mac aa, ver 1.0 and time 1000 give
            // id=r1&key=pk&mac=aa&ver=1.0&time=1000; any change to field order or names changes
            // the signature.
            String text = String.format("id=%s&key=%s&mac=%s&ver=%s&time=%d",
                    requestId,
                    clientId,
                    mac,
                    version,
                    time);
            return requestPlain(secret, text, "dns-server");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static String getDateString() {
        Calendar cal = Calendar.getInstance();
        // subtract the zone and daylight offsets from the calendar
        int dstOffset = cal.get(Calendar.DST_OFFSET);
        int zoneOffset = cal.get(Calendar.ZONE_OFFSET);
        // Shifting by the zone plus DST offset turns local time into UTC, so the default-zone
        // formatter below prints the UTC date: at 03:00 on the 5th in UTC+8, subtracting 8 hours
        // gives 19:00 on the 4th.
        cal.add(Calendar.MILLISECOND, -(zoneOffset + dstOffset));

        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        return format.format(cal.getTime());
    }

    // chained keys: secret and date, then service id, applied to the content digest
    private String requestPlain(String secret, String content, String serviceId) throws IOException {
        String dateStamp = getDateString();
        byte[] messageHash = Digests.sha256OfString(content);

        byte[] dateKey = Hmac.hmacSha256Text(secret, dateStamp);
        // getBytes with a charset name can throw UnsupportedEncodingException, which is an
        // IOException, and that is why this method declares IOException.
        byte[] serviceKey = Hmac.hmacSha256(dateKey, serviceId.getBytes("utf-8"));
        String signature = Hmac.hmacSha256Hex(serviceKey, messageHash);
        return signature;
    }

    @Override
    public String decryptValue(String value) {
        return null;
    }

    @Override
    public String encryptPayload(String value) {
        return null;
    }
}
