/*
 * Drives the add-device routes from the camera list: QR code, id, SmartLink broadcast and wire.
 * Each test signs in to the main screen, opens the page and gives the bridge the action the page
 * would send. Where a route needs the camera, the test plays its part by posting to the cloud. It
 * then checks the events sent to the script, the cloud's log and the refreshed list.
 * openAddDevicePage sets the static script field, which sent reads, so sent always reflects the
 * page opened last. call waits for a promise reply; actions answered by events get a throwaway
 * Reply and are waited for through sent.
 */
package com.arcsoft.closeli.dhmain2;

import android.content.Intent;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.reactnative.CLXReactNativeActivity;
import com.privarex.devicecomponents.CameraDevice;
import com.privarex.devicecomponents.DeviceManager;
import com.v2.clsdk.smartlink.SmartLinkManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import dalrenor.reactnative.ReactNativeJavascriptBridge;

import android.net.Uri;
import android.view.ViewGroup;

import dalrenor.reactnative.EventConstants;

import org.json.JSONArray;
import org.json.JSONObject;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tosee.tocoding.com.en.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * Adding a device from the camera list's add button: the add-device page is a React Native page
 * (CLXReactNativeActivity) whose host runs no JS, so a test calls the page's bridge module
 * (ReactNativeJavascriptBridge.receiveMessageFromJSToNative) as the page's script would, and reads
 * the answer from its promise and the later messages from the events the host delivered to the script.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class AddDeviceTest extends CloudTest {

    /** The page's answer to one call, as the RN bridge's promise gets it. */
    static class Reply extends Promise {
        /**
         * Written on whatever thread settles the promise and read by the polling loop in call, so
         * it must be volatile.
         */
        volatile String value;
        @Override
        public void resolve(Object value) {
            // String.valueOf turns a null answer into "null", so call still sees a value.
            this.value = String.valueOf(value);
        }
        @Override
        public void reject(String code, String message, Throwable throwable) {
            // A rejection becomes a text as well, so call returns it instead of waiting out the
            // full 5 s.
            this.value = "rejected " + code + " " + message;
        }
    }

    static String call(ReactNativeJavascriptBridge js, String message) throws Exception {
        Reply reply = new Reply();
        js.receiveMessageFromJSToNative(message, reply);
        // Returns null if the promise is not settled within about 5 s.
        CloudStandIn.idleUntil(() -> reply.value != null);
        return reply.value;
    }

    /**
     * Overwritten by each openAddDevicePage, so sent reads only the newest page's events.
     */
    static ReactApplicationContext script;

    /** The messages the app sent the last opened page's script. */
    static List<String> sent() {
        List<String> texts = new ArrayList<>();
        for (Object event : script.emitted(EventConstants.eventName)) {
            texts.add(String.valueOf(event));
        }
        return texts;
    }

    /** The page's React context: where its script calls the modules and gets the app's events. */
    static ReactApplicationContext script(CLXReactNativeActivity page) {
        // The React root view is the first child of the page's content frame.
        ReactRootView root = (ReactRootView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        return root.getReactInstanceManager().getCurrentReactContext();
    }

    /** The new camera's part: it reads the QR codes (or hears the broadcast) and tells the cloud so. */
    static void cameraRegisters(String deviceId, String request) throws Exception {
        JSONObject wifi = new JSONObject(request);
        // The username and credential come from the text the camera read, so registration only
        // succeeds if the app sent the right ones.
        String form = "deviceid=" + URLEncoder.encode(deviceId, "UTF-8") + "&username=" + URLEncoder.encode(wifi.getString("username"), "UTF-8")
                + "&credential=" + URLEncoder.encode(wifi.getString("credential"), "UTF-8");
        HttpURLConnection cloud = (HttpURLConnection) new URL("http://127.0.0.1:18080/camera/v1/register").openConnection();
        // setDoOutput turns the request into a POST carrying the form.
        cloud.setDoOutput(true);
        cloud.getOutputStream().write(form.getBytes("UTF-8"));
        // getResponseCode sends the request and waits for the cloud's answer.
        if (cloud.getResponseCode() != 200) {
            throw new IllegalStateException("register: " + cloud.getResponseCode());
        }
        cloud.disconnect();
    }

    /** The add-device page from the camera list's add button, and its bridge module as the page's script calls it. */
    static ReactNativeJavascriptBridge openAddDevicePage(NewMainActivity main) throws Exception {
        MainScreen.click(main.findViewById(R.id.iv_add_device));
        // The intent the add button started is consumed here and used to build the page.
        CLXReactNativeActivity page = Robolectric.buildActivity(CLXReactNativeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        script = script(page);
        return script.getNativeModule(ReactNativeJavascriptBridge.class);
    }

    static void refresh(NewMainActivity main) throws Exception {
        ((SwipeRefreshLayout.OnRefreshListener) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewpager + ":0")).onRefresh();
        // The condition never holds, so this always idles the full 5 s, giving the list request
        // time to finish.
        CloudStandIn.idleUntil(() -> false);
        RecyclerView list = main.findViewById(R.id.main_dslv_camera_list);
        // Scrolling to the last item makes the list bind the newest row so that MainScreen.row can
        // find it.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        MainScreen.idle();
    }

    @Test
    public void aCameraThatReadTheQrCodeIsAddedAndListed() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Base Station");
        ReactNativeJavascriptBridge js = openAddDevicePage(main);
        // The wifi object travels as a JSON string inside the message, so its quotes reach the
        // bridge escaped as \".
        String wifi = "{\\\"ssid\\\":\\\"Home\\\",\\\"password\\\":\\\"secret\\\",\\\"mode\\\":2}";
        JSONObject qr = new JSONObject(call(js, "{\"action\":\"getQrcodeStr\",\"data\":{\"wifi\":\"" + wifi + "\"}}"));
        // The reply nests the codes under data.data.qrcodeStr.
        JSONArray codes = qr.getJSONObject("data").getJSONObject("data").getJSONArray("qrcodeStr");
        String text = "";
        for (int i = 0; i < codes.length(); i++) {
            // The URL-decoded parts, joined in order, form the wifi JSON the camera would read.
            text += Uri.decode(codes.getString(i));
        }
        assertEquals("Home", new JSONObject(text).getString("ssid"));
        cameraRegisters("xxxxS_0C8C24000011", text);

        // The page waits for the camera: the waiter finds it in the account's list.
        js.receiveMessageFromJSToNative("{\"action\":\"addDeviceByScan\",\"data\":{\"addWayCode\":2,\"deviceTypeCode\":1001}}", new Reply());
        CloudStandIn.idleUntil(() -> sent().toString().contains("\"activity\":\"addDeviceByScan\""));
        // The event carries the id without its "xxxxS_" prefix as the mac.
        assertTrue(sent().toString(), sent().toString().contains("\"activity\":\"addDeviceByScan\",\"code\":\"0\",\"msg\":\"0\",\"type\":\"null\",\"data\":{\"user\":\"\",\"mac\":\"0C8C24000011\"}"));
        refresh(main);
        assertTrue(MainScreen.row(main, "Nursery") != null);
    }

    @Test
    public void aCameraAddedByIdIsBoundAndListed() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Base Station");
        ReactNativeJavascriptBridge js = openAddDevicePage(main);
        // This action also answers by event; the test waits for addDeviceStatus rather than the
        // promise.
        js.receiveMessageFromJSToNative("{\"action\":\"addDevicesById\",\"data\":{\"devices\":[{\"mac\":\"0C8C24000010\"}]}}", new Reply());
        CloudStandIn.idleUntil(() -> sent().toString().contains("\"activity\":\"addDeviceStatus\""));
        assertTrue(sent().toString(), sent().toString().contains("\"activity\":\"addDeviceStatus\",\"code\":\"0\",\"msg\":\"0\",\"type\":\"0\",\"data\":{\"mac\":\"0C8C24000010\""));
        refresh(main);
        assertTrue(MainScreen.row(main, "Kitchen") != null);

        // The page then names the camera and sets the fisheye's mounting by the id it was told.
        call(js, "{\"action\":\"setDeviceName\",\"data\":{\"data\":{\"deviceName\":\"Pantry\",\"deviceId\":\"0C8C24000010\"}}}");
        assertTrue(sent().toString(), sent().toString().contains("\"activity\":\"setDeviceName\",\"code\":\"0\""));
        assertTrue(CloudStandIn.logged("/lecam/service/profile/saveSettingByPaths").contains("<title>Pantry</title>"));
        // The device model is looked up by the prefixed id.
        CameraDevice kitchen = DeviceManager.getInstance().findDeviceBySrcId(null, "xxxxS_0C8C24000010");
        assertEquals("Pantry", kitchen.getName());
        js.receiveMessageFromJSToNative("{\"action\":\"fishEyeSetting\",\"data\":{\"installType\":1,\"deviceId\":\"0C8C24000010\"}}", new Reply());
        // Waits until the device model holds the mounting the cloud call set.
        CloudStandIn.idleUntil(() -> "2".equals(kitchen.getFisheyeInstallPos()));
        assertTrue(CloudStandIn.logged("/lecam/service/profile/saveSettingByPaths").contains("fisheyeInstallPos"));
        assertEquals("2", kitchen.getFisheyeInstallPos());
        // The cloud keeps the new name: the list comes back with it.
        refresh(main);
        assertTrue(MainScreen.row(main, "Pantry") != null);
    }

    @Test
    public void aCameraThatHeardTheSmartLinkBroadcastIsAddedAndListed() throws Exception {
        // This machine has no interface with a broadcast address (the tests' network namespace).
        System.setProperty("clsdk.ap.broadcast", "127.255.255.255");
        NewMainActivity main = MainScreen.open("user@example.com", "Base Station");
        ReactNativeJavascriptBridge js = openAddDevicePage(main);
        String wifi = "{\\\"ssid\\\":\\\"Home\\\",\\\"password\\\":\\\"secret\\\",\\\"mode\\\":0}";
        // The camera registers as soon as it hears the broadcast: the page's waiter, whose 5 s
        // pauses take no time here, would otherwise run out its window first.
        String[] heardText = new String[1];
        // The socket is bound before the page broadcasts, so the packet cannot arrive before
        // anyone listens; the 10 s timeout makes receive throw rather than hang.
        try (DatagramSocket camera = new DatagramSocket(SmartLinkManager.PORT)) {
            camera.setSoTimeout(10000);
            Thread listener = new Thread(() -> {
                try {
                    DatagramPacket heard = new DatagramPacket(new byte[2048], 2048);
                    camera.receive(heard);
                    heardText[0] = new String(heard.getData(), 0, heard.getLength(), "UTF-8");
                    cameraRegisters("xxxxS_0C8C24000012", heardText[0]);
                } catch (Exception e) {
                    // An exception only ends the listener thread; the test notices it through the
                    // later checks, where heardText[0] is still null or the add event is missing.
                    throw new IllegalStateException(e);
                }
            });
            listener.start();
            js.receiveMessageFromJSToNative("{\"action\":\"addDeviceByRadio\",\"data\":{\"addWayCode\":1,\"deviceTypeCode\":1001,\"wifi\":\"" + wifi + "\"}}", new Reply());
            // Waits at most 10 s; closing the socket afterwards frees the port for the next test.
            listener.join(10000);
        }
        // The broadcast carries the same wifi JSON the page was given.
        assertEquals("Home", new JSONObject(heardText[0]).getString("ssid"));
        CloudStandIn.idleUntil(() -> sent().toString().contains("\"activity\":\"addDeviceByRadio\""));
        assertTrue(sent().toString(), sent().toString().contains("\"activity\":\"addDeviceByRadio\",\"code\":\"0\""));
        assertTrue(sent().toString(), sent().toString().contains("\"mac\":\"0C8C24000012\""));
        refresh(main);
        assertTrue(MainScreen.row(main, "Patio") != null);
    }

    @Test
    public void aCameraAddedByWireIsBoundAndListed() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Base Station");
        ReactNativeJavascriptBridge js = openAddDevicePage(main);
        // Only the id and the type code are sent; there is no wifi, because the camera is wired.
        js.receiveMessageFromJSToNative("{\"action\":\"addDeviceByWire\",\"data\":{\"deviceId\":\"0C8C24000014\",\"deviceTypeCode\":1001}}", new Reply());
        CloudStandIn.idleUntil(() -> sent().toString().contains("\"activity\":\"addDeviceByWire\""));
        assertTrue(sent().toString(), sent().toString().contains("\"activity\":\"addDeviceByWire\",\"code\":\"0\""));
        assertTrue(sent().toString(), sent().toString().contains("\"mac\":\"0C8C24000014\""));
        // The cloud's log of the bind request must name the same id.
        assertTrue(CloudStandIn.logged("/lecam/oem/andmu/bindWiredCameraInfo").contains("0C8C24000014"));
        refresh(main);
        assertTrue(MainScreen.row(main, "Study") != null);
    }
}
