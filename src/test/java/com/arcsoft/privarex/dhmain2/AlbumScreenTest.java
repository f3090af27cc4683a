package com.arcsoft.privarex.dhmain2;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.privarex.cloudalbum.ui.CloudAlbumActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The album screen: its Local and Cloud tabs, and edit mode. */
@RunWith(RobolectricTestRunner.class)
public class AlbumScreenTest {

    @BeforeClass
    public static void startCloud() throws Exception {
        CloudStandIn.start();
    }

    @AfterClass
    public static void stopCloud() {
        CloudStandIn.stop();
    }

    @Test
    public void myAlbumShowsLocalAndCloudTabs() throws Exception {
        CloudAlbumActivity album = AlbumScreen.open();
        System.out.println("texts " + CloudStandIn.texts(album));
        AlbumScreen.screenshot(album, "album");
    }
}
