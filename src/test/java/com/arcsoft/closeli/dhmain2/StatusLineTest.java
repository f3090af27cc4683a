/*
 * Opens Front Door's live screen from the Base Station list with LiveViewTest's helpers, waits
 * until the full status line appears, and checks that the line is among the visible texts. The
 * expected line joins the name, battery, Wi-Fi, 4G and viewer count with two spaces between the
 * parts.
 */
package com.arcsoft.closeli.dhmain2;

import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertTrue;

/** The live screen's status line: the doorbell's battery, Wi-Fi and 4G strength and the live count, as the camera answers them over the relay session. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class StatusLineTest extends CloudTest {

    @Test
    public void theDoorbellShowsItsBatteryWifi4GAndViewers() throws Exception {
        DHRefactorPlayerActivity live = LiveViewTest.open(MainScreen.open("user@example.com", "Base Station"), "Front Door");
        String line = "Front Door  Battery 80%  Wi-Fi 70  4G 3  1 viewing";
        LiveViewTest.waitFor(live, line);
        List<String> texts = MainScreen.visibleTexts(live.getWindow().getDecorView());
        // Prints the first visible text, to show the line as it is laid out.
        System.out.println("status line " + texts.get(0));
        assertTrue(texts.toString(), texts.contains(line));
    }
}
