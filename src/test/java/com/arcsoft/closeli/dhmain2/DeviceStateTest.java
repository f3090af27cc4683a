/*
 * Feeds push messages straight into MessageProcessor as xmpp messages and checks how the rows of
 * the main screen's camera list change afterwards. Each push idles the main screen five times, so
 * the work a message posts has landed before the rows are read, including the list asking the
 * cloud for an inserted camera. The messages build on each other, so the deleted camera stays gone
 * until its insert message brings the row back.
 */
package com.arcsoft.closeli.dhmain2;

import com.arcsoft.closeli.CloudTest;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.v2.clsdk.message.MessageProcessor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Push messages about the cameras change their rows on the camera list. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class DeviceStateTest extends CloudTest {

    @Test
    public void pushMessagesChangeTheRows() throws Exception {
        NewMainActivity activity = MainScreen.open("user@example.com", "New firmware available");
        push("{\"action\":\"offline\",\"deviceid\":\"PRVXS_000000000001\"}");
        push("{\"action\":\"online\",\"deviceid\":\"PRVXS_000000000003\"}");
        push("{\"action\":\"delete\",\"deviceid\":\"PRVXS_000000000006\"}");
        assertTrue(MainScreen.visibleTexts(MainScreen.row(activity, "Living Room")).contains("Camera disconnected"));
        // Only the camera that was reported offline shows as disconnected, because Garage was
        // reported online.
        assertFalse(MainScreen.visibleTexts(MainScreen.row(activity, "Garage")).contains("Camera disconnected"));
        // The camera reports that it was turned off by hand (setting 1816, status 4).
        push("{\"msgCategory\":\"camera\",\"msgContent\":{\"request\":1816,\"requestParams\":{\"value\":4}}}",
                "xmpp/PRVXS_000000000003");
        assertTrue(MainScreen.visibleTexts(MainScreen.row(activity, "Garage")).contains("Camera turned off"));
        // The camera with new firmware reports how far its download has come.
        push("{\"msgCategory\":\"camera\",\"msgContent\":{\"responseRequest\":4097,\"response\":0,"
                + "\"responseParams\":{\"size\":50,\"totalSize\":100}}}", "xmpp/PRVXS_000000000007");
        assertTrue(MainScreen.visibleTexts(MainScreen.row(activity, "Hallway")).contains("Downloading update…"));
        assertNull(MainScreen.row(activity, "Neighbour"));
        // It is added again: the list asks the cloud for it.
        push("{\"action\":\"insert\",\"deviceid\":\"PRVXS_000000000006\"}");
        assertNotNull(MainScreen.row(activity, "Neighbour"));
    }

    /**
     * A message sent without a camera address is treated as coming from the cloud.
     */
    private static void push(String message) throws Exception {
        push(message, "cloud");
    }

    private static void push(String message, String from) throws Exception {
        MessageProcessor.processCommonMessage(message, from, "xmpp");
        // Five idles give chained posts, such as a reload followed by a redraw, time to run before
        // the caller reads the rows.
        for (int i = 0; i < 5; i++) {
            MainScreen.idle();
        }
    }
}
