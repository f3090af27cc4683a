/*
 * Checks that camera rows replace their default image with the picture each camera sends, and that
 * an offline camera gets none. The test idles until both rows show a bitmap, checks each picture's
 * width, and then asks ThumbnailManager directly about the offline camera.
 */
package com.arcsoft.closeli.dhmain2;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.arcsoft.closeli.CloudTest;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.privarex.thumbnail.ThumbnailManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The camera list's rows show each camera's picture, which the camera gives over its session. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class ListThumbnailTest extends CloudTest {

    @Test
    public void rowsShowTheCamerasPictures() throws Exception {
        NewMainActivity main = MainScreen.open("user@example.com", "Porch");
        // The loop stops as soon as both rows hold a bitmap, for at most 50 idle turns.
        for (int i = 0; i < 50 && (picture(main, "Living Room") == null || picture(main, "Porch") == null); i++) {
            MainScreen.idle();
        }
        // Living Room's picture comes through its relay session, Porch's (p2pthumb) over P2P.
        for (String camera : new String[]{"Living Room", "Porch"}) {
            Bitmap picture = picture(main, camera);
            // The line is printed before the assertion, so a failing run shows which row lacked
            // its picture. A null picture then fails the next line with NullPointerException.
            System.out.println(camera + " row: " + (picture == null ? "no picture" : picture.getWidth() + "x" + picture.getHeight()));
            // Only the width is checked, and it must be 16 pixels.
            assertEquals(16, picture.getWidth());
        }
        // An offline camera is not asked for its picture: none is kept for its row.
        assertNull(ThumbnailManager.getInstance().getBitmap("PRVXS_000000000003"));
    }

    /** The bitmap the camera's row shows, or null while it shows its default image. */
    private static Bitmap picture(NewMainActivity main, String camera) {
        ImageView thumbnail = MainScreen.row(main, camera).findViewById(R.id.camera_item_iv_thumbail);
        Drawable drawable = thumbnail.getDrawable();
        // Any drawable other than a BitmapDrawable, including null, counts as the default image.
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }
}
