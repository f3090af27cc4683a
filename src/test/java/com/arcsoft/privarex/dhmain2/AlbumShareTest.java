/*
 * Drives the cloud album's share screen. shareIntent selects the first clip in edit mode and
 * captures the intent the album starts, and each test builds CloudAlbumShareActivity from that
 * intent. The first test picks a validity and a password, waits for the chooser, pulls the link
 * out of the wrapped share intent and fetches it over HTTP. The second test drops the clip's
 * region extra and checks the failure toast.
 */
package com.arcsoft.privarex.dhmain2;

import android.content.Intent;
import android.widget.TextView;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.dhmain2.MainScreen;
import com.arcsoft.privarex.cloudalbum.ui.CloudAlbumActivity;
import com.arcsoft.privarex.cloudalbum.ui.CloudAlbumShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing a cloud clip: a link valid for the days picked, with a password, handed to the share sheet. */
@RunWith(RobolectricTestRunner.class)
public class AlbumShareTest extends CloudTest {

    @Test
    public void aClipIsSharedWithAPasswordThroughTheShareSheet() throws Exception {
        CloudAlbumShareActivity share = openShare();
        // Taps the fourth validity option, after which the logged share request must carry a
        // validation of 30.
        MainScreen.tap(share.findViewById(R.id.txtDate4));
        MainScreen.tap(share.findViewById(R.id.txtPwdYes));
        // The password is read only after txtPwdYes turns it on, and it is later appended to the
        // link as its passcode.
        String password = ((TextView) share.findViewById(R.id.txtPwd)).getText().toString();
        MainScreen.tap(share.findViewById(R.id.btnShareLink));
        // peek leaves the intent queued so the next line can take it; action() handles the null
        // that peek returns while nothing has started yet.
        CloudStandIn.idleUntil(() -> Intent.ACTION_CHOOSER.equals(action(shadowOf(share).peekNextStartedActivity())));
        Intent chooser = shadowOf(share).getNextStartedActivity();
        // The chooser wraps the real share intent in EXTRA_INTENT, and the link is that intent's
        // EXTRA_TEXT.
        String link = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        System.out.println("shared " + link + " with password " + password + ": " + CloudStandIn.logged("/lecam/v1/share/file"));
        assertTrue(CloudStandIn.logged("/lecam/v1/share/file").contains("\"validation\":\"30\""));
        // The link serves the clip, given the password.
        HttpURLConnection page = (HttpURLConnection) new URL(link + "&passcode=" + password).openConnection();
        String text = new String(page.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        System.out.println("link page " + text);
        assertTrue(text.contains("\"code\":0") && text.contains("Cat on the sofa"));
    }

    @Test
    public void aClipWithoutItsServerEndsTheWaitWithTheAppsMessage() throws Exception {
        Intent intent = shareIntent();
        intent.removeExtra(".FILE_REGION");
        CloudAlbumShareActivity share = Robolectric.buildActivity(CloudAlbumShareActivity.class, intent).setup().get();
        MainScreen.tap(share.findViewById(R.id.btnShareLink));
        // Without .FILE_REGION, the tap ends in the app's share-failed toast instead of a chooser.
        assertEquals(share.getString(R.string.common_share_failed_et), ShadowToast.getTextOfLatestToast());
    }

    private static String action(Intent intent) {
        return intent == null ? null : intent.getAction();
    }

    private static CloudAlbumShareActivity openShare() throws Exception {
        return Robolectric.buildActivity(CloudAlbumShareActivity.class, shareIntent()).setup().get();
    }

    /** The share screen's intent, as the cloud album starts it for its first clip selected. */
    private static Intent shareIntent() throws Exception {
        CloudAlbumActivity album = AlbumScreen.cloud("Living Room");
        MainScreen.tap(album.findViewById(R.id.iv_edit));
        AlbumScreen.tapClip(AlbumScreen.cloudPage(album), "00:20");
        MainScreen.tap(AlbumScreen.cloudPage(album).findViewById(R.id.btnShare));
        Intent share = MainScreen.started();
        // Calls MainScreen.started() until it returns null, discarding every further intent, so
        // only the captured share intent is used.
        while (MainScreen.started() != null) {
            // what the album started before
        }
        return share;
    }
}
