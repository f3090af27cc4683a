/*
 * Checks three ways into AP mode: the add-device page's AP link, the offer to add the camera again
 * when its live screen has not played within 30 s, and the AP list opened when a playing AP camera
 * loses its network. The first two must start APConnectActivity on aplink/apLinkAdd.html, the same
 * start the wizard test uses, and the third must start APDeviceListActivity.
 */
package com.arcsoft.closeli.dhmain2;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;

import com.arcsoft.closeli.ApCameraTest;
import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.aplink.APConnectActivity;
import com.arcsoft.closeli.aplink.APDeviceListActivity;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.reactnative.CLXReactNativeActivity;
import com.facebook.react.bridge.Promise;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The ways into AP mode: the add-device page's AP link, and the AP list when an AP camera's live screen loses its network. */
@RunWith(RobolectricTestRunner.class)
public class ApWaysInTest extends ApCameraTest {

    @Test
    public void addDevicePageOpensTheApLinkPage() throws Exception {
        NewMainActivity main = MainScreen.open("empty@example.com", "Add device");
        MainScreen.click(MainScreen.row(main, "Add device").findViewById(R.id.camera_item_iv_addnew));
        CLXReactNativeActivity add = Robolectric.buildActivity(CLXReactNativeActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // Sends openPageToApLink through the React Native bridge as the add page would, and the
        // native side must then start the wizard.
        AddDeviceTest.script(add).callFromJS("ReactNativeJavascriptBridge", "receiveMessageFromJSToNative", "{\"action\":\"openPageToApLink\"}", new Promise());
        Intent link = shadowOf(add).getNextStartedActivity();
        assertEquals(APConnectActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("file:///android_asset/aplink/apLinkAdd.html", link.getStringExtra("..url"));
    }

    @Test
    public void apCameraNotPlayingIn30sOffersTheLinkWizard() throws Exception {
        CloudStandIn.signIn("user@example.com", "Passw0rd1");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        ApListTest.keep("Shed", "garden12");
        ApListTest.onWifi("AP-CAM-E4F5");
        APDeviceListActivity list = Robolectric.buildActivity(APDeviceListActivity.class).setup().get();
        android.widget.ListView rows = list.findViewById(R.id.listView);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Intent intent = ApListTest.next(list);
        // The live screen is made but has not played (its player starts on resume); 30 s on it offers adding the camera again.
        DHRefactorPlayerActivity live = Robolectric.buildActivity(DHRefactorPlayerActivity.class, intent).create().get();
        // Thirty-one seconds of looper time passes the 30 s limit, so the failure dialog has been
        // shown by now.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals(live.getString(R.string.ap_play_fail), ((android.widget.TextView) dialog.findViewById(R.id.message)).getText().toString());
        // Choosing ap_readd starts the link wizard and closes the dialog, as the last assert
        // checks.
        MainScreen.click(MainScreen.withText(dialog.getWindow().getDecorView(), live.getString(R.string.ap_readd)));
        Intent link = shadowOf(live).getNextStartedActivity();
        assertEquals(APConnectActivity.class.getName(), link.getComponent().getClassName());
        assertEquals("file:///android_asset/aplink/apLinkAdd.html", link.getStringExtra("..url"));
        org.junit.Assert.assertFalse(dialog.isShowing());
    }

    @Test
    public void apCameraLosingItsNetworkOpensTheApList() throws Exception {
        DHRefactorPlayerActivity live = ApListTest.openLive("garden12");
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Keeps the first network and its info before clearing them, so the same network can be
        // added back at the end.
        Network network = connectivity.getAllNetworks()[0];
        NetworkInfo info = connectivity.getNetworkInfo(network);
        shadowOf(connectivity).clearAllNetworks();
        // With every network cleared, the connectivity broadcast makes the live screen start the
        // AP list.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertEquals(APDeviceListActivity.class.getName(), ApListTest.next(live).getComponent().getClassName());
        // The network comes back: the app keeps the last state it heard for the tests after.
        shadowOf(connectivity).addNetwork(network, info);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Idles so the second broadcast is handled before the test ends.
        MainScreen.idle();
    }
}
