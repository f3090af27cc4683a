/*
 * Checks Living Room's cloud page: the grid's texts, the storage line and the absent expiry
 * banner. It then fires pull-to-refresh and confirms that the logged clip-list request changed and
 * the spinner stopped.
 */
package com.arcsoft.privarex.dhmain2;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.CloudTest;
import com.arcsoft.closeli.dhmain2.MainScreen;
import com.arcsoft.privarex.cloudalbum.ui.CloudAlbumActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import tosee.tocoding.com.en.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

/** The cloud album: a camera's clips by day, its storage bar, the expiry banner, pull to refresh. */
@RunWith(RobolectricTestRunner.class)
public class CloudAlbumTest extends CloudTest {

    @Test
    public void livingRoomShowsItsClipsByDayItsStorageAndRefreshes() throws Exception {
        CloudAlbumActivity album = AlbumScreen.cloud("Living Room");
        View page = AlbumScreen.cloudPage(album);
        List<String> grid = AlbumScreen.grid(page);
        System.out.println("grid " + grid);
        // Two days: today's two clips, then yesterday's one, each with its length.
        assertEquals(5, grid.size());
        assertEquals(Arrays.asList("00:20", "00:30", "00:40"), Arrays.asList(grid.get(1), grid.get(2), grid.get(4)));
        assertEquals(Arrays.asList("Used 2 min, 1 h 58 min left"), CloudStandIn.visibleTexts(page.findViewById(R.id.layStorage)));
        // Living Room's service is about to expire, not expired: no banner.
        assertEquals(View.GONE, page.findViewById(R.id.rl_expire_parent).getVisibility());

        // Pull to refresh asks the stand-in again and stops spinning.
        String before = CloudStandIn.logged("/app/v1/clip/idx/list");
        SwipeRefreshLayout refresh = page.findViewById(R.id.swipeRefreshLayout);
        // The listener is read by reflection from SwipeRefreshLayout's private mListener field,
        // because setRefreshing does not call it. If the field is renamed, getDeclaredField
        // throws.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        MainScreen.settle();
        // This detects the refresh only if the logged text differs after the second request.
        assertNotEquals(before, CloudStandIn.logged("/app/v1/clip/idx/list"));
        assertFalse(refresh.isRefreshing());
    }
}
