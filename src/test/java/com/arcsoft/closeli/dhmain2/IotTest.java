package com.arcsoft.closeli.dhmain2;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.v2.clsdk.message.MessageProcessor;

import dalrenor.reactnative.ReactNativeJavascriptBridge;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertTrue;

/** IoT gateways and devices from the add-device page (see AddDeviceTest for how its bridge is called). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class IotTest extends CloudTest {

    @Test
    public void aGatewayBoundByWireIsListedAndADoorLockIsAdded() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Base Station");
        ReactNativeJavascriptBridge js = AddDeviceTest.openAddDevicePage(main);
        // The gateway list comes back as JSON text and is checked by substring, so field order and
        // spacing must match exactly.
        String nvrs = AddDeviceTest.call(js, "{\"action\":\"getNvrList\"}");
        assertTrue(nvrs, nvrs.contains("{\"deviceId\":\"A4C138000001\",\"deviceName\":\"Home Gateway\"}"));

        AddDeviceTest.call(js, "{\"action\":\"addDeviceByWire\",\"data\":{\"deviceId\":\"A4C138000012\",\"deviceTypeCode\":1000}}");
        CloudStandIn.idleUntil(() -> CloudStandIn.logged("/iot/gateway/bind") != null);
        nvrs = AddDeviceTest.call(js, "{\"action\":\"getNvrList\"}");
        assertTrue(nvrs, nvrs.contains("Garage Gateway"));

        // A door lock: the page names it and its type, then adds it.
        js.receiveMessageFromJSToNative("{\"action\":\"addIot2Nvr\",\"data\":{\"deviceTypeCode\":\"12\",\"deviceId\":\"5C0272000014\"}}", new AddDeviceTest.Reply());
        js.receiveMessageFromJSToNative("{\"action\":\"addIot\",\"data\":{\"deviceTypeCode\":12}}", new AddDeviceTest.Reply());
        CloudStandIn.idleUntil(() -> CloudStandIn.logged("/iot/doorlock/add") != null);
        String lock = CloudStandIn.logged("/iot/doorlock/add");
        assertTrue(lock, lock.contains("\"mac\":\"5C0272000014\""));

        // The service pushes that the lock was added: the page's wait ends with success.
        iotPush("2", "5C0272000014", "addDoorLacth");
        // The page's success is recognised by this fragment of a sent message: the addIot activity
        // with code 0.
        String added = "\"activity\":\"addIot\",\"code\":\"0\"";
        CloudStandIn.idleUntil(() -> AddDeviceTest.sent().toString().contains(added));
        assertTrue(AddDeviceTest.sent().toString().contains(added));
    }

    /** The service's push, over the account's connection, that an IoT operation on mac succeeded. */
    static void iotPush(String type, String mac, String ops) throws Exception {
        // The push is built in two layers: the IoT payload becomes a JSON string inside
        // relayxmppmsg, and that whole object is handed to MessageProcessor with the websocket
        // callback's name.
        JSONObject push = new JSONObject().put("server", "iot").put("type", type).put("mac", mac)
                .put("operateInfo", new JSONObject().put("ops", ops).put("result", "success"));
        MessageProcessor.processRelayMessage(new JSONObject().put("relayxmppmsg", push.toString()).toString(), "CLWebsocketCallback");
    }
}
