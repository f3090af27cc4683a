package com.arcsoft.closeli;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.arcsoft.closeli.login.DHLoginActivity;
import com.arcsoft.privarex.utils.EncryptedPreference;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import tosee.tocoding.com.en.R;

import static org.robolectric.Shadows.shadowOf;

/** Starts and stops the cloud stand-in (stubs/cloud) on the port the test environment's cloud.ini names. */
public class CloudStandIn {

    /**
     * Shared by every method, so start must run before stop or activate.
     */
    private static Process cloud;
    /**
     * Written by the reader thread and read by lastLogged; both lock on the list itself.
     */
    private static final List<String> log = new ArrayList<>();

    public static void start() throws Exception {
        cloud = new ProcessBuilder("sh", "stubs/cloud/run.sh", "18080").redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(cloud.getInputStream()));
        String line;
        // If the process dies before the ready line, readLine returns null and start returns
        // without a server.
        while ((line = out.readLine()) != null && !line.startsWith("cloud stand-in on")) {
            // wait for the server to listen
        }
        // Without this drain, a child that logs a lot could fill the pipe and stall.
        new Thread(() -> {
            try {
                String logged;
                while ((logged = out.readLine()) != null) {
                    System.err.println("[cloud] " + logged);
                    synchronized (log) {
                        log.add(logged);
                    }
                }
            } catch (Exception ignored) {
            }
        }).start();
    }

    /** Stops the stand-in and waits until it has let go of its port, so the next test class can start one. */
    public static void stop() {
        cloud.destroy();
        try {
            cloud.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** The last line the stand-in logged that starts with the prefix, or null. */
    private static String lastLogged(String prefix) {
        // Scans the whole log and keeps overwriting found, so the newest matching line wins.
        String found = null;
        synchronized (log) {
            for (String line : log) {
                if (line.startsWith(prefix)) {
                    found = line;
                }
            }
        }
        return found;
    }

    /** A request line the stand-in logged for the path, or null. */
    public static String logged(String path) {
        // The trailing space keeps "/a" from matching a logged "POST /ab ...".
        return lastLogged("POST " + path + " ");
    }

    /** The last verification code the stand-in logged for the mobile number, or null. */
    public static String sentCode(String mobile) {
        String line = lastLogged("code for " + mobile + " ");
        // The code is the last space-separated word: "code for 555 123456" gives "123456".
        return line == null ? null : line.substring(line.lastIndexOf(' ') + 1);
    }

    /**
     * Robolectric's native graphics sets up its JNI class references once, on the thread that
     * first needs them; on a worker thread (a camera picture's decode after the sign-in) the
     * lookup can fail and the process aborts ("Class not found: java/nio/FloatBuffer"), so the
     * test's thread makes the first use: a small JPEG written, decoded from its file, and copied.
     */
    public static void nativeGraphicsOnThisThread() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(16, 9, Bitmap.Config.ARGB_8888);
        // 16 × 9 pixels at 4 bytes each for ARGB_8888 is 576 bytes, exactly what the copy needs.
        bitmap.copyPixelsToBuffer(ByteBuffer.allocate(16 * 9 * 4));
        File jpeg = File.createTempFile("first-use", ".jpg");
        try (FileOutputStream out = new FileOutputStream(jpeg)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        BitmapFactory.decodeFile(jpeg.getPath());
        jpeg.delete();
    }

    /**
     * The sign-in screen (by e-mail) after typing the account and password and tapping Sign in.
     * A device creates the manifest's providers, the image loader's among them, at the app's
     * start; Robolectric does not, so it is created here.
     */
    public static DHLoginActivity tapSignIn(String account, String password) throws Exception {
        nativeGraphicsOnThisThread();
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Written and committed before the activity is built, so its setup already sees the value.
        EncryptedPreference.open(RuntimeEnvironment.getApplication(), "GeneralInfo").putInt(".currentType", 1).commitChanges();
        DHLoginActivity activity = Robolectric.buildActivity(DHLoginActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_input_account)).setText(account);
        ((EditText) activity.findViewById(R.id.et_input_password)).setText(password);
        // The click runs its handler at once; the cloud's answer comes later, so callers must idle
        // the looper.
        activity.findViewById(R.id.btn_login).performClick();
        return activity;
    }

    /** The texts of the visible text views under the view. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        // A view that is not VISIBLE drops its whole subtree, even children that are marked
        // VISIBLE themselves.
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    /** The texts the activity's window shows. */
    public static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        // Unlike visibleTexts, this walk ignores visibility and collects every TextView in the
        // window, hidden ones included.
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** Types the account and password on the sign-in screen and taps Sign in; the screen it opens, or null. */
    public static Intent signIn(String account, String password) throws Exception {
        DHLoginActivity activity = tapSignIn(account, password);
        // peek does not consume the intent, so the next line returns the same one and it stays
        // queued for later getNextStartedActivity calls.
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).peekNextStartedActivity();
    }

    /** The message of the dialog shown last, or null when none shows. */
    public static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Null when there is no dialog, it has been dismissed, or it lacks the app's own message
        // view.
        TextView message = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.message);
        return message == null ? null : message.getText().toString();
    }

    /** Runs the main looper until done holds (the stand-in answers on other threads); false after 5 s. */
    public static boolean idleUntil(BooleanSupplier done) throws Exception {
        // 50 rounds of idle plus a 100 ms sleep give roughly 5 s; each sleep lets other threads
        // post to the looper before the next idle, and done is checked after every idle, even when
        // it already held.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** Opens the link of the last activation mail the stand-in logged for the e-mail, as its reader would. */
    public static void activate(String email) throws Exception {
        String line = lastLogged("activation link for " + email + ": ");
        // The path is the last word of the line, the part after the final space.
        String path = line.substring(line.lastIndexOf(' ') + 1);
        HttpURLConnection link = (HttpURLConnection) new URL("http://127.0.0.1:18080" + path).openConnection();
        if (link.getResponseCode() != 200) {
            throw new IllegalStateException("activation link " + path + ": " + link.getResponseCode());
        }
        link.disconnect();
    }

    /** Idles the main looper until the activity shows the view (a screen that answers the stand-in); null after 5 s. */
    public static View waitFor(Activity activity, int id) throws Exception {
        for (int i = 0; i < 50; i++) {
            // idleFor also moves the looper clock on 500 ms each round, so delayed posts run;
            // idleUntil does not. isShown needs the view and all its ancestors to be visible.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            View view = activity.findViewById(id);
            if (view != null && view.isShown()) {
                return view;
            }
            Thread.sleep(100);
        }
        return null;
    }

    /** The message of the app's own dialog (not a progress one) once one shows; null after 5 s. */
    public static String awaitDialogMessage() throws Exception {
        // The message is read again after the wait, so this is null when no dialog appeared within
        // the 5 s.
        idleUntil(() -> dialogMessage() != null);
        return dialogMessage();
    }
}
