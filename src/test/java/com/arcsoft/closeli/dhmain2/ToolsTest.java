package com.arcsoft.closeli.dhmain2;

import android.os.Looper;
import android.widget.TextView;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.aplink.ToolsActivity;
import com.arcsoft.privarex.ApplicationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tools screen (ToolsActivity, which the manifest declares and nothing opens): the cache and its cleaning; back leaves the app. */
@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    @Test
    public void cleaningTheCacheEmptiesIt() throws Exception {
        File cached = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[3 << 20]);
        }
        ActivityController<ToolsActivity> screen = Robolectric.buildActivity(ToolsActivity.class).setup();
        ToolsActivity tools = screen.get();
        TextView size = tools.findViewById(R.id.tv_cache_size);
        assertEquals("3.00MB", size.getText().toString());

        tools.findViewById(R.id.tv_clean_cache).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        // The cleaning starts a second after its progress shows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(CloudStandIn.idleUntil(() -> "0.00MB".equals(size.getText().toString())));
        assertFalse(cached.exists());

        // Back on the app's only screen leaves the app: it goes to the background.
        tools.findViewById(R.id.iv_back).performClick();
        screen.pause().stop();
        assertTrue(ApplicationManager.getInstance().isInBackground());
    }
}
