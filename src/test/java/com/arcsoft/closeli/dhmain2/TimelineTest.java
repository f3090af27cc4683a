package com.arcsoft.closeli.dhmain2;

import android.content.Intent;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class TimelineTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        CloudStandIn.start();
    }

    @AfterClass
    public static void stopCloud() {
        CloudStandIn.stop();
    }

    @Test
    public void explore() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Living Room");
        MainScreen.click(MainScreen.row(main, "Living Room"));
        Intent player = shadowOf(main).getNextStartedActivity();
        DHRefactorPlayerActivity activity = Robolectric.buildActivity(DHRefactorPlayerActivity.class, player).setup().get();
        for (int i = 0; i < 60; i++) {
            MainScreen.idle();
        }
        System.err.println("TEXTS " + MainScreen.visibleTexts(activity.getWindow().getDecorView()));
        android.view.View ev = null;
        for (String t : MainScreen.visibleTexts(activity.getWindow().getDecorView())) {
            if (t.startsWith("EVENT ") && t.endsWith("type 4")) ev = MainScreen.withText(activity.getWindow().getDecorView(), t);
        }
        System.err.println("CLICK " + ((android.widget.TextView) ev).getText());
        MainScreen.click(ev);
        for (int i = 0; i < 30; i++) {
            MainScreen.idle();
        }
        System.err.println("TEXTS2 " + MainScreen.visibleTexts(activity.getWindow().getDecorView()));
    }
}
