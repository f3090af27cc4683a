/*
 * Opens the add-device React Native page from the main screen and calls its bridge module as the
 * script would, through the ReactApplicationContext that AddDeviceTest.script gives back. It
 * checks the call's reply, the event the app emits to the script and the loading spinner, and that
 * an empty message is rejected.
 */
package com.arcsoft.closeli.dhmain2;

import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.closeli.CloudTest;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.reactnative.CLXReactNativeActivity;
import com.facebook.react.bridge.ReactApplicationContext;

import dalrenor.reactnative.EventConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The React Native add-device page: the script's calls on the bridge module, and what the app sends the script back. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ReactNativePageTest extends CloudTest {

    @Test
    public void thePageGetsItsParamsThroughTheModuleAndItsSpinnerEnds() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Base Station");
        MainScreen.click(main.findViewById(R.id.iv_add_device));
        CLXReactNativeActivity page = Robolectric.buildActivity(CLXReactNativeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ReactApplicationContext script = AddDeviceTest.script(page);
        ViewGroup content = page.findViewById(android.R.id.content);
        // The spinner is taken as the content view's last child and must be showing before any
        // message.
        View spinner = content.getChildAt(content.getChildCount() - 1);
        assertEquals(View.VISIBLE, spinner.getVisibility());

        AddDeviceTest.Reply reply = new AddDeviceTest.Reply();
        // getPageParams both answers the call's reply and emits an event with a callbackId; after
        // idling, the spinner must be hidden.
        script.callFromJS("ReactNativeJavascriptBridge", "receiveMessageFromJSToNative", "{\"action\":\"getPageParams\"}", reply);
        MainScreen.idle();
        assertTrue(reply.value, reply.value.contains("\"activity\":\"getPageParams\""));
        String event = String.valueOf(script.emitted(EventConstants.eventName).get(0));
        assertTrue(event, event.contains("\"activity\":\"getPageParams\"") && event.contains("\"callbackId\":\"callbackId_"));
        assertEquals(View.INVISIBLE, spinner.getVisibility());

        // An empty message from the script is refused.
        AddDeviceTest.Reply empty = new AddDeviceTest.Reply();
        // An empty string gets a rejection whose text starts with the code shown, with no idle
        // needed.
        script.callFromJS("ReactNativeJavascriptBridge", "receiveMessageFromJSToNative", "", empty);
        assertTrue(empty.value, empty.value.startsWith("rejected ReceiveSuccessButNativeNotAllowEmptyValue"));
    }
}
