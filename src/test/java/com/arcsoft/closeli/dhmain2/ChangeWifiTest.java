/*
 * Drives ChangeWifiActivity for one camera, with the camera's network list read over the relay
 * connection. openFor signs in, waits until WebsocketSession's private handle is nonzero, builds
 * the screen with the camera's ".src" extra, and waits for the list. tap clicks a row and returns
 * the dialog that opens. connected collects the ssids of the network rows marked connected. One
 * test joins the network the camera is not on and checks both the screen's result and the list
 * read again. The other enters a network the camera does not see, then checks the error message
 * and that a new screen still shows the same connection.
 */
package com.arcsoft.closeli.dhmain2;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.data.WifiListItem;
import com.arcsoft.closeli.setting.ChangeWifiActivity;
import com.e.a.tcpsession.WebsocketSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A camera's Wi-Fi (ChangeWifiActivity, which the manifest declares and nothing opens: started as
 * the code reads it, with ".src"): the camera stand-in lists what it sees and joins a network.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeWifiTest extends CloudTest {

    @Test
    public void theCameraJoinsAnotherNetworkOfItsList() throws Exception {
        ChangeWifiActivity activity = openFor("PRVXS_000000000007");
        ListView list = activity.findViewById(R.id.list);
        // The camera's networks and the "other" entry; it may already be on either from before.
        assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount());
        // Positions here count the header, so position 1 is taken as the first network. If that
        // network is connected, the one at 2 is chosen; otherwise position 1 is used.
        int other = ((WifiListItem) list.getItemAtPosition(1)).connected ? 2 : 1;
        String ssid = ((WifiListItem) list.getItemAtPosition(other)).getSsid();

        // Tapping a network opens its dialog, which is filled in and then confirmed with the
        // positive button.
        AlertDialog dialog = tap(list, other);
        ((EditText) dialog.findViewById(R.id.wifi_dlg_et_password)).setText("secret123");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The camera joins it, comes back online, and the list read again shows it connected
        // (the screen's result names it).
        assertTrue(CloudStandIn.idleUntil(() -> ssid.equals(shadowOf(activity).getResultIntent().getStringExtra(".WifiNetworkName"))));
        assertTrue(connected(list).contains(ssid));
        // Exactly one network may be marked connected, and it must be the new one.
        assertEquals(1, connected(list).size());
    }

    @Test
    public void aNetworkTheCameraDoesNotSeeIsRefused() throws Exception {
        ChangeWifiActivity activity = openFor("PRVXS_000000000007");
        ListView list = activity.findViewById(R.id.list);
        List<String> before = connected(list);
        assertEquals(1, before.size());

        // The last row is the "other" entry, whose dialog takes an ssid as well as a password.
        AlertDialog dialog = tap(list, list.getAdapter().getCount() - 1);
        ((EditText) dialog.findViewById(R.id.wifi_dlg_et_ssid)).setText("Nowhere");
        ((EditText) dialog.findViewById(R.id.wifi_dlg_et_password)).setText("secret123");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The failure is shown as a dialog, and its message is awaited.
        assertEquals("Failed to change the camera Wi-Fi", CloudStandIn.awaitDialogMessage());
        // The camera stays on its network: the screen opened again lists it connected.
        activity.finish();
        // The old screen is finished and a new one is built for the same camera, so this list is
        // read fresh from the camera and must match the one from before.
        assertEquals(before, connected(listOf(Robolectric.buildActivity(ChangeWifiActivity.class,
                new Intent().putExtra(".src", "PRVXS_000000000007")).setup().get())));
    }

    /**
     * Signs in (the camera list loads the cameras), waits for the relay's connection the camera's
     * messages go through, and opens the screen for the camera.
     */
    private static ChangeWifiActivity openFor(String srcId) throws Exception {
        MainScreen.open("user@example.com", "Hallway");
        // handle is private, so it is read by reflection, and a nonzero value is taken as the
        // connection being open.
        Field handle = WebsocketSession.class.getDeclaredField("handle");
        handle.setAccessible(true);
        assertTrue(CloudStandIn.idleUntil(() -> {
            try {
                // IllegalAccessException is a checked exception, so it is wrapped in an unchecked
                // one to fit inside the lambda.
                return handle.getLong(WebsocketSession.getInstance()) != 0;
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }));
        ChangeWifiActivity activity = Robolectric.buildActivity(ChangeWifiActivity.class,
                new Intent().putExtra(".src", srcId)).setup().get();
        // Waits for the network list before the screen is handed back.
        listOf(activity);
        return activity;
    }

    /** The screen's list once the camera's networks are read. */
    private static ListView listOf(ChangeWifiActivity activity) throws Exception {
        ListView list = activity.findViewById(R.id.list);
        // The screen asks 100 ms after it opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // More than one row beyond the headers means networks have arrived, since the "other" row
        // alone counts as one.
        assertTrue(CloudStandIn.idleUntil(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() > 1));
        return list;
    }

    private static AlertDialog tap(ListView list, int position) throws Exception {
        // Clicks with a null view, and the position also serves as the item id.
        list.performItemClick(null, position, position);
        MainScreen.idle();
        // The dialog is taken to be the newest one shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static List<String> connected(ListView list) {
        List<String> ssids = new ArrayList<>();
        // Starts past the headers and stops before the last row, the "other" entry, which names no
        // network.
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - 1; i++) {
            WifiListItem item = (WifiListItem) list.getItemAtPosition(i);
            if (item.connected) {
                ssids.add(item.getSsid());
            }
        }
        return ssids;
    }
}
