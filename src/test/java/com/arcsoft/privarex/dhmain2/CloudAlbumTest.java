package com.arcsoft.privarex.dhmain2;

import android.view.View;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.privarex.cloudalbum.ui.CloudAlbumActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tosee.tocoding.com.en.R;

/** The cloud album: a camera's clips by day, its storage bar, the expiry banner, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class CloudAlbumTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        CloudStandIn.start();
    }

    @AfterClass
    public static void stopCloud() {
        CloudStandIn.stop();
    }

    @Test
    public void livingRoomShowsItsClipsByDayAndItsStorage() throws Exception {
        CloudAlbumActivity album = AlbumScreen.cloud("Living Room");
        View page = AlbumScreen.cloudPage(album);
        System.out.println("grid " + AlbumScreen.grid(page));
        System.out.println("storage " + AlbumScreen.texts(page.findViewById(R.id.layStorage)));
        System.out.println("expire " + page.findViewById(R.id.rl_expire_parent).getVisibility());
        AlbumScreen.screenshot(album, "album-cloud");
    }
}
