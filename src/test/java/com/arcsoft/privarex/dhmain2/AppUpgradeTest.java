/*
 * Fakes an older installed version by editing the package info that Robolectric reports, opens the
 * main screen, and searches every dialog still showing for the newer release's title text.
 */
package com.arcsoft.privarex.dhmain2;

import android.app.Dialog;
import android.view.View;

import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.dhmain2.MainScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's start checks the app's version with the cloud and offers a newer release. */
@RunWith(RobolectricTestRunner.class)
public class AppUpgradeTest extends CloudTest {

    @Test
    public void anOlderAppIsOfferedTheRelease() throws Exception {
        String app = RuntimeEnvironment.getApplication().getPackageName();
        // This is set before MainScreen.open, so the version check made on start reads the older
        // version.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(app).versionName = "3.1034.9.8000";
        MainScreen.open();
        ArrayList<View> title = new ArrayList<>();
        // Dialogs that were shown and then dismissed are skipped. The test passes if any dialog
        // still showing has a view with the text.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.getWindow().getDecorView().findViewsWithText(title, "New version 3.1034.9.8817 available", View.FIND_VIEWS_WITH_TEXT);
            }
        }
        assertFalse(title.isEmpty());
    }
}
