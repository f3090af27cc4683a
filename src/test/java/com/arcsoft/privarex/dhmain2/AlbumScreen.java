/*
 * Helpers that drive the album screens the way a user would, shared by the album, share, detail
 * and download tests. open and cloud reach the album through MainScreen, while start builds the
 * activity itself after pointing bindService at a real DownloadService. The lookup methods find
 * pages by fragment type and grid cells by the text they show. The static service field links
 * start to deliverStarts, so deliverStarts must follow a start: it hands queued start intents to
 * whichever service start created last. idle and screenshot are the timing and picture helpers the
 * tests use between steps.
 */
package com.arcsoft.privarex.dhmain2;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.arcsoft.closeli.CloudStandIn;
import com.arcsoft.closeli.cloudalbum.ui.CloudAlbumFragment2;

import com.arcsoft.closeli.dhmain2.MainScreen;
import com.arcsoft.privarex.cloudalbum.ui.CloudAlbumActivity;
import com.arcsoft.privarex.cloudalbum.ui.LocalAlbumFragment;
import com.arcsoft.privarex.dhmain2.main.NewMainActivity;
import com.arcsoft.privarex.download.DownloadService;


import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

import tosee.tocoding.com.en.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * The album as a user opens it (Mine tab, My album), with the download service it binds: Robolectric
 * hands bindService no binder of its own, so the real service's binder is registered for it.
 */
class AlbumScreen {

    /**
     * Set by every start call and replaced by the next one; it is static, so it is shared by every
     * caller in the run.
     */
    static DownloadService service;

    /** Signs in, opens My album from the Mine tab and waits until the stand-in's answers are shown. */
    static CloudAlbumActivity open() throws Exception {
        CloudStandIn.nativeGraphicsOnThisThread();
        NewMainActivity main = MainScreen.open();
        MainScreen.tapTab(main, "Profile");
        MainScreen.tapRow(main, "My album");
        // The intent that the Mine tab's row started is passed to start rather than launched,
        // because Robolectric does not start activities on its own.
        return start(MainScreen.started());
    }

    /** Starts the album screen of the intent with the download service bound. */
    static CloudAlbumActivity start(Intent album) throws Exception {
        CloudStandIn.nativeGraphicsOnThisThread();
        // The binder is registered before setup runs the activity's lifecycle, so a bind made
        // while the activity starts gets this service's binder.
        service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), DownloadService.class), service.onBind(null));
        CloudAlbumActivity activity = Robolectric.buildActivity(CloudAlbumActivity.class, album).setup().get();
        MainScreen.settle();
        return activity;
    }

    /** Opens My album's Cloud tab and picks the camera in its switcher. */
    static CloudAlbumActivity cloud(String camera) throws Exception {
        CloudAlbumActivity album = open();
        MainScreen.tap(album.findViewById(R.id.tv_cloud));
        MainScreen.settle();
        pick(album, camera);
        return album;
    }

    /** Picks the camera in the cloud tab's switcher, as a user taps it in the drop-down. */
    static void pick(CloudAlbumActivity album, String camera) throws Exception {
        MainScreen.tap(cloudPage(album).findViewById(R.id.tv_device_list));
        // The switcher's drop-down is taken as the latest popup window, with a ListView as its
        // content, so this relies on the tap above having opened it.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Every matching entry is clicked. A camera name that is not in the list clicks nothing
        // and raises no error, which leaves the earlier pick in place.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (camera.equals(list.getAdapter().getItem(i))) {
                list.performItemClick(null, i, i);
            }
        }
        MainScreen.settle();
    }

    /** The Cloud page's view. */
    static View cloudPage(CloudAlbumActivity album) {
        return page(album, CloudAlbumFragment2.class);
    }

    /** The Local page's view. */
    static View localPage(CloudAlbumActivity album) {
        return page(album, LocalAlbumFragment.class);
    }

    /**
     * Returns null when no fragment of the type is attached, so callers then fail on their first
     * findViewById.
     */
    private static View page(CloudAlbumActivity album, Class<?> type) {
        for (Fragment page : album.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(page)) {
                return page.getView();
            }
        }
        return null;
    }

    /** Taps the grid's cell that shows the text (a clip's length). */
    static void tapClip(View page, String text) {
        RecyclerView grid = page.findViewById(R.id.recyclerView);
        // Only the grid's current child views are searched, so a clip scrolled out of view is not
        // found; the failure message lists the texts the grid does show.
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (CloudStandIn.visibleTexts(grid.getChildAt(i)).contains(text)) {
                MainScreen.tap(grid.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no clip " + text + " in " + grid(page));
    }

    /** The grid's cell that shows the text. */
    static View cell(View page, String text) {
        // Same search as tapClip, but returns null instead of failing.
        RecyclerView grid = page.findViewById(R.id.recyclerView);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (CloudStandIn.visibleTexts(grid.getChildAt(i)).contains(text)) {
                return grid.getChildAt(i);
            }
        }
        return null;
    }

    /** The texts the grid of the page shows: day headers and clip lengths. */
    static List<String> grid(View page) {
        return CloudStandIn.visibleTexts(page.findViewById(R.id.recyclerView));
    }

    /** Hands the service what the app's startService sent it, as the system would. */
    static void deliverStarts() {
        Intent start;
        // getNextStartedService removes each intent as it reads it, so the loop ends once the
        // queue is empty and a later call delivers only newer starts. Each intent is delivered
        // with flags 0 and start id 1.
        while ((start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            service.onStartCommand(start, 0, 1);
        }
    }

    static void idle() throws Exception {
        // Advances the main looper by 300 ms of its time, then sleeps 100 ms of real time so that
        // background work can post results for the next round. Callers loop on it, so 30 rounds
        // mean about 3 seconds of real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        Thread.sleep(100);
    }

    /** Draws the activity's window into target/<name>.png. */
    static void screenshot(android.app.Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws when the decor view has zero width or height, so the activity must
        // already be laid out. The PNG goes into a target directory relative to the working
        // directory, which must already exist or the stream throws.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File("target", name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
