/*
 * Drives the signed-in main screen under Robolectric and checks what its camera list shows: each
 * row's status and service tags, the rows an account with no cameras gets and where they lead, and
 * a drag order that has to survive leaving and signing in again. Each test gets the main activity
 * from MainScreen.open with an account and a row name, then finds rows by their visible texts or
 * by their view holder class. The h2000dp qualifier makes the screen very tall, so the
 * RecyclerView lays out many more rows as attached children than a phone-sized screen would.
 */
package com.arcsoft.closeli.dhmain2;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.dhmain2.devicelist.holder.AddNewViewHolder;
import com.arcsoft.closeli.dhmain2.devicelist.holder.PlaceholderViewHolder;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.List;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen after sign-in lists the account's cameras from the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class CameraListTest extends CloudTest {

    @Test
    public void signedInAccountSeesItsCameras() throws Exception {
        // The second argument names a row of this account; the rows below are looked up by the
        // names their cells show, so a renamed camera breaks the lookup rather than the assertion.
        NewMainActivity activity = MainScreen.open("user@example.com", "Base Station");
        List<String> doorbell = MainScreen.visibleTexts(MainScreen.row(activity, "Front Door"));
        // The assertion messages print the row's whole text list, so a failure shows what the row
        // did show.
        assertTrue(doorbell.toString(), doorbell.contains("Online"));
        List<String> garage = MainScreen.visibleTexts(MainScreen.row(activity, "Garage"));
        assertTrue(garage.toString(), garage.contains("Camera disconnected"));
        // Service tags: an expired cloud service, and one that runs out in five days.
        assertTrue(garage.toString(), garage.contains("Expired"));
        List<String> living = MainScreen.visibleTexts(MainScreen.row(activity, "Living Room"));
        // The five-day service tag reads 5days with no space, and contains must match it exactly.
        assertTrue(living.toString(), living.contains("5days"));
        List<String> shared = MainScreen.visibleTexts(MainScreen.row(activity, "Neighbour"));
        assertTrue(shared.toString(), shared.contains("Shared with me"));
        List<String> hallway = MainScreen.visibleTexts(MainScreen.row(activity, "Hallway"));
        assertTrue(hallway.toString(), hallway.contains("New firmware available"));
        // The base station has a row of its own, while the decor-wide text check below proves its
        // camera's name is nowhere on the screen.
        assertNotNull(MainScreen.row(activity, "Base Station"));
        // The base station's camera is listed under it, not on the main list.
        assertFalse(MainScreen.visibleTexts(activity.getWindow().getDecorView()).toString().contains("Garden"));
    }

    @Test
    public void emptyAccountShowsTheGuideAndAddNewRows() throws Exception {
        NewMainActivity activity = MainScreen.open("empty@example.com", "Add device");
        // Neither special row carries a device name, so the loop tells them apart by view holder
        // class instead of by text.
        RecyclerView list = activity.findViewById(R.id.main_dslv_camera_list);
        View guide = null;
        View addNew = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            if (holder instanceof PlaceholderViewHolder) {
                guide = list.getChildAt(i);
            } else if (holder instanceof AddNewViewHolder) {
                addNew = list.getChildAt(i);
            }
        }
        // If no AddNewViewHolder row was laid out, addNew stays null and the findViewById call
        // below throws, failing the test.
        MainScreen.click(guide);
        Intent video = shadowOf(activity).getNextStartedActivity();
        // The guide opens the web screen, and its ..url extra must end with the video guide path.
        assertEquals("com.arcsoft.closeli.h5.DHWebActivity", video.getComponent().getClassName());
        assertTrue(video.getStringExtra("..url").endsWith("/rn/videoBoot/index"));
        MainScreen.click(addNew.findViewById(R.id.camera_item_iv_addnew));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The add-new button starts the React Native screen, checked only by class name.
        assertEquals("com.arcsoft.reactnative.CLXReactNativeActivity", next.getComponent().getClassName());
    }

    @Test
    public void reorderedListKeepsItsOrderAfterARestart() throws Exception {
        NewMainActivity activity = MainScreen.open("user@example.com", "Shared Hub");
        RecyclerView list = activity.findViewById(R.id.main_dslv_camera_list);
        // ItemTouchHelper keeps its callback in the private field mCallback, so reflection fetches
        // it and the test can call onMove and clearView directly instead of synthesising a drag.
        // The helper is taken to be the list's first item decoration; another decoration added
        // before it would make this cast fail.
        Field callbackField = ItemTouchHelper.class.getDeclaredField("mCallback");
        callbackField.setAccessible(true);
        ItemTouchHelper.Callback drag = (ItemTouchHelper.Callback) callbackField.get(list.getItemDecorationAt(0));
        // First a row dragged away and back to its place, which changes nothing.
        View living = MainScreen.row(activity, "Living Room");
        View garage = MainScreen.row(activity, "Garage");
        // The long press comes first, as in a real drag; the two onMove calls swap Living Room
        // with Garage and back, and clearView ends the drag with the order unchanged.
        living.performLongClick();
        drag.onMove(list, list.getChildViewHolder(living), list.getChildViewHolder(garage));
        drag.onMove(list, list.getChildViewHolder(garage), list.getChildViewHolder(living));
        drag.clearView(list, list.getChildViewHolder(living));
        MainScreen.idle();
        // Long-press the second-to-last row and drag it below the last one.
        View neighbour = MainScreen.row(activity, "Neighbour");
        neighbour.performLongClick();
        // Neighbour is moved onto Shared Hub, the last row, so after the drop Shared Hub sits
        // above Neighbour.
        drag.onMove(list, list.getChildViewHolder(neighbour), list.getChildViewHolder(MainScreen.row(activity, "Shared Hub")));
        drag.clearView(list, list.getChildViewHolder(neighbour));
        MainScreen.idle();

        // Leave the app (back, Exit) and sign in again.
        activity.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        // The back key brings up a dialog, and its Exit button is found by text in the latest
        // dialog's window.
        MainScreen.click(MainScreen.withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Exit"));
        activity = MainScreen.open("user@example.com", "Shared Hub");
        // Comparing top positions on the new activity proves the order came back after the
        // restart, not just that it held in the old one.
        assertTrue(MainScreen.row(activity, "Shared Hub").getTop() < MainScreen.row(activity, "Neighbour").getTop());
    }
}
