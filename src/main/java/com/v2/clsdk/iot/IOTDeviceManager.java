/*
 * Each public call follows one path. params() starts a form map with the current account token,
 * and the method adds its own fields. post sends the map through GatewayClient to the host from
 * DnsManager.getIotServer() plus the path, and maps the answer body with JsonUtils into the
 * requested class. A small helper then turns a null result into a fresh failure object. post never
 * throws: an exception, a null result, a non-zero SDK code or a null body all give null. The
 * singleton keeps no state of its own between calls.
 */
package com.v2.clsdk.iot;

import com.dorveren.api.GatewayClient;
import com.http.client.HttpRequest;
import com.http.client.HttpResult;
import com.v2.clhttpclient.CloudManager;
import com.v2.clhttpclient.utils.JsonUtils;
import com.v2.clsdk.dns.DnsManager;
import com.v2.clsdk.iot.model.IOTHttpResponse;
import com.v2.clsdk.iot.result.IOTGateWayListResult;
import com.v2.clsdk.iot.result.IOTGetDeviceListResult;

import java.util.HashMap;

/**
 * Blocking calls to the IoT server (gateways, their sensors and door locks), so they must run off
 * the main thread. Each call posts form fields (always the account token) to a path of the IoT
 * server and reads its JSON answer ({"code":..,"msg":..} plus the list). A failed call still gives
 * a result, with code "-1".
 */
public class IOTDeviceManager {
    private static final String FAILED = "-1";
    private static IOTDeviceManager instance;

    /**
     * Made lazily on first use; the method lock stops two threads from each making an instance.
     */
    public static synchronized IOTDeviceManager getInstance() {
        if (instance == null) {
            instance = new IOTDeviceManager();
        }
        return instance;
    }

    public IOTGateWayListResult getGateWayList() {
        // Same null check as deviceList and response, written inline for the gateway result type.
        IOTGateWayListResult result = post("/iot/gateway/list", params(), IOTGateWayListResult.class);
        if (result == null) {
            result = new IOTGateWayListResult();
            result.setCode(FAILED);
        }
        return result;
    }

    public IOTGetDeviceListResult getDeviceList(String gwMac) {
        HashMap<String, String> params = params();
        params.put("gwMac", gwMac);
        return deviceList(post("/iot/device/list", params, IOTGetDeviceListResult.class));
    }

    public IOTGetDeviceListResult getAllDeviceList() {
        return deviceList(post("/iot/device/listAll", params(), IOTGetDeviceListResult.class));
    }

    /**
     * Binds a gateway to the account; productCode is the app's product code ("a5").
     */
    public IOTHttpResponse bindGateway(String gwMac, String productCode) {
        HashMap<String, String> params = params();
        params.put("gwMac", gwMac);
        params.put("productCode", productCode);
        return response(post("/iot/gateway/bind", params, IOTHttpResponse.class));
    }

    /**
     * Binds a door lock to the account; productCode is the app's product code ("a5").
     */
    public IOTHttpResponse addDoorLock(String mac, String productCode) {
        HashMap<String, String> params = params();
        params.put("mac", mac);
        params.put("productCode", productCode);
        return response(post("/iot/doorlock/add", params, IOTHttpResponse.class));
    }

    /**
     * Asks the gateway to take in a new sensor of the given type.
     */
    public IOTHttpResponse addIOTDevice(String deviceTypeCode, String gwMac) {
        HashMap<String, String> params = params();
        params.put("deviceTypeCode", deviceTypeCode);
        params.put("gwMac", gwMac);
        return response(post("/iot/device/add", params, IOTHttpResponse.class));
    }

    /**
     * Removes a gateway (type 1) or a sensor (type 0) from the account.
     */
    public IOTHttpResponse deleteDevice(int type, String mac) {
        HashMap<String, String> params = params();
        // Sent as a decimal string, e.g. 1 becomes "1".
        params.put("type", String.valueOf(type));
        params.put("mac", mac);
        return response(post("/iot/device/delete", params, IOTHttpResponse.class));
    }

    private HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<>();
        // The token is read on every call, so a token that changes after login is used by the next
        // request.
        params.put("token", CloudManager.getInstance().getToken());
        return params;
    }

    private IOTGetDeviceListResult deviceList(IOTGetDeviceListResult result) {
        if (result == null) {
            result = new IOTGetDeviceListResult();
            result.setCode(FAILED);
        }
        return result;
    }

    private IOTHttpResponse response(IOTHttpResponse response) {
        if (response == null) {
            response = new IOTHttpResponse();
            response.setCode(FAILED);
        }
        return response;
    }

    private <T> T post(String path, HashMap<String, String> params, Class<T> clazz) {
        try {
            // The host is looked up on each call, so a changed IoT server address applies from the
            // next request.
            HttpRequest request = new HttpRequest(DnsManager.getIotServer(), path, "", null, null, params, "", null);
            HttpResult result = GatewayClient.getInstance().request(request);
            // Any non-zero SDK code counts as a failure whatever the body holds, and the caller
            // sees the "-1" result.
            if (result == null || result.getSdkCode() != 0 || result.getMessage() == null) {
                return null;
            }
            // The server's own code field is not checked here; callers read it from the returned
            // object.
            return JsonUtils.fromJson(result.getMessage(), clazz);
        } catch (Exception e) {
            return null;
        }
    }
}
