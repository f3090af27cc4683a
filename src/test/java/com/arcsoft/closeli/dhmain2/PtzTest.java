/*
 * Turns the PTZ camera from the live screen and reads its position back. swipe sends a down, a
 * move and an up through the window near the top of the picture. position asks the screen's PTZ
 * controller for the camera's position and waits for the callback. The test compares positions
 * before and after a tiny drag, a long swipe and the PTZ home button.
 */
package com.arcsoft.closeli.dhmain2;

import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.privarex.dhlive.PtzQuickLocationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Turning a PTZ camera from its live screen: a swipe on the picture, PTZ home and the zoom step. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class PtzTest extends CloudTest {

    /**
     * The pan and tilt that position reports once PTZ has taken the camera home.
     */
    private static final int HOME = 500000;

    @Test
    public void swipeTurnsTheCameraAndPtzTakesItHome() throws Exception {
        DHRefactorPlayerActivity live = LiveViewTest.open("Living Room");
        View root = live.getWindow().getDecorView();
        // The camera stand-in keeps its position from earlier tests.
        int[] before = position(live);

        // A touch that hardly moves is no swipe: the camera stays.
        swipe(live, 4, 0);
        // The whole array is compared, error code included, so the tiny drag must leave every
        // value as it was.
        assertArrayEquals(before, position(live));

        swipe(live, 200, 0);
        int[] turned = position(live);
        // A 200 px drag to the right must raise the pan and leave the tilt unchanged.
        assertTrue("pan " + turned[1], turned[1] > before[1]);
        assertEquals(before[2], turned[2]);

        MainScreen.click(MainScreen.withText(root, "PTZ"));
        // After PTZ, the error code is 0 and pan and tilt both equal HOME.
        assertArrayEquals(new int[]{0, HOME, HOME}, position(live));

        // Holding Z+ zooms on step by step (the camera logs "ptz 1793/82").
        MainScreen.withText(root, "Z+").performLongClick();
        MainScreen.idle();
    }

    /**
     * Drags a finger from the top of the picture by dx, dy pixels, above the control bar and the
     * bar's record rows laid over the picture (at this width the bar covers most of it).
     */
    static void swipe(DHRefactorPlayerActivity live, int dx, int dy) throws Exception {
        Rect picture = new Rect();
        live.findViewById(R.id.dh_player).getGlobalVisibleRect(picture);
        // The drag is centred on the picture. For a picture centred at x 540 with dx 200, it runs
        // from 440 through 540 to 640, 10 px below the picture's top edge.
        float x = picture.centerX() - dx / 2f, y = picture.top + 10;
        long t = SystemClock.uptimeMillis();
        View root = live.getWindow().getDecorView();
        // The events go to the decor view so they pass through the whole view tree as a finger's
        // would. All three share the down time t, so they form one gesture.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx / 2f, y + dy / 2f, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
        for (int i = 0; i < 5; i++) {
            MainScreen.idle();
        }
    }

    /** The camera's position as the live screen reads it back: {error code, pan, tilt}. */
    static int[] position(DHRefactorPlayerActivity live) throws Exception {
        Field field = DHRefactorPlayerActivity.class.getDeclaredField("liveCallbackListener");
        field.setAccessible(true);
        // The one-slot array lets the callback lambda hand back its result, since a lambda cannot
        // assign a local variable.
        final int[][] answer = new int[1][];
        ((PtzQuickLocationView.PtzController) field.get(live)).requestPosition(
                (code, pan, tilt) -> answer[0] = new int[]{code, pan, tilt});
        // Returns null if no answer comes within 50 rounds, about 5 s.
        for (int i = 0; i < 50 && answer[0] == null; i++) {
            MainScreen.idle();
        }
        return answer[0];
    }
}
