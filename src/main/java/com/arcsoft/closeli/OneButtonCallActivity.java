/*
 * Shows a ringing call screen for one camera. onCreate fills the background and name from the
 * intent, starts the ringtone and the repeating vibration, and schedules a timeout from
 * CallAlertManager's expiry time. Every way out (answer, hang up, timeout, destroy) cancels the
 * timeout and stops the alerts before anything else. Answering forwards the original extras to the
 * player before this screen finishes.
 */
package com.arcsoft.closeli;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.closeli.dhlive.DHRefactorPlayerActivity;
import com.arcsoft.privarex.callalert.CallAlertManager;
import com.arcsoft.privarex.utils.BaseActivity2;

import tosee.tocoding.com.en.R;

/**
 * Incoming call from a camera's call button while the app is in front: rings over a blurred
 * picture of the screen it came from (".imgBlur", JPEG bytes) and names the camera
 * (".devicename"). Answering opens the camera's player with "cam_call", which starts talking;
 * hanging up or letting the call time out just closes the screen.
 */
public class OneButtonCallActivity extends BaseActivity2 {
    /**
     * The background is decoded at 1/8 of its size; scaled back up to the screen it reads as a
     * blur.
     */
    private static final int BLUR_SAMPLE_SIZE = 8;
    /**
     * Same default as the call alerts when no expiry time is pending.
     */
    private static final long DEFAULT_CALL_TIMEOUT_MS = 30 * 1000;

    /**
     * Both are null until startAlerts runs and are set back to null by stopAlerts; a null ringtone
     * or vibrator is skipped.
     */
    private Ringtone ringtone;
    private Vibrator vibrator;
    /**
     * Created on the UI thread with no looper argument, so timeoutRunnable also runs on the UI
     * thread, where finish() is called.
     */
    private final Handler handler = new Handler();
    /**
     * A timeout acts as a hang-up: nothing is answered and the screen only closes.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            hangUp();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_one_button_call);

        // A missing or empty extra leaves the layout's own background.
        byte[] imgBlur = getIntent().getByteArrayExtra(".imgBlur");
        if (imgBlur != null && imgBlur.length > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With 8, a 1080 × 1920 JPEG decodes to 135 × 240, which is 64 times fewer pixels.
            options.inSampleSize = BLUR_SAMPLE_SIZE;
            ((ImageView) findViewById(R.id.iv_call_background))
                    .setImageBitmap(BitmapFactory.decodeByteArray(imgBlur, 0, imgBlur.length, options));
        }
        ((TextView) findViewById(R.id.tv_call_device_name)).setText(getIntent().getStringExtra(".devicename"));

        findViewById(R.id.btn_call_answer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answer();
            }
        });
        findViewById(R.id.btn_call_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp();
            }
        });

        startAlerts();
        // The list sets the expiry before opening this screen; a past or unset one falls back to
        // the default.
        long timeout = CallAlertManager.getInstance().getExpireTime() - System.currentTimeMillis();
        // Example: an expiry 12 s ahead posts 12 000 ms; an expiry of 0 or in the past gives a
        // negative value, so 30 000 ms is used.
        handler.postDelayed(timeoutRunnable, timeout > 0 ? timeout : DEFAULT_CALL_TIMEOUT_MS);
    }

    @Override
    protected void onDestroy() {
        // Removing the pending timeout keeps it from calling hangUp after destruction; stopAlerts
        // does nothing here if answer or hangUp already ran.
        handler.removeCallbacks(timeoutRunnable);
        stopAlerts();
        super.onDestroy();
    }

    /**
     * Opens the player with the extras this screen was started with, less the picture, and
     * "cam_call" so the player starts talking once the video shows.
     */
    private void answer() {
        // Cancel first so the timeout cannot fire while the player is being started.
        handler.removeCallbacks(timeoutRunnable);
        stopAlerts();
        Intent intent = new Intent(this, DHRefactorPlayerActivity.class);
        // Copies every extra, including .devicename and any others the sender added, so the player
        // gets the camera details the call came with.
        intent.putExtras(getIntent());
        intent.removeExtra(".imgBlur");
        intent.putExtra("cam_call", true);
        startActivity(intent);
        // Finishing keeps the call screen out of the back stack, so Back from the player does not
        // come here.
        finish();
    }

    private void hangUp() {
        handler.removeCallbacks(timeoutRunnable);
        stopAlerts();
        finish();
    }

    private void startAlerts() {
        ringtone = RingtoneManager.getRingtone(this, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        if (ringtone != null) {
            // setLooping exists only from Android P; on older versions the ringtone is not set to
            // loop.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                ringtone.setLooping(true);
            }
            ringtone.play();
        }
        vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        if (vibrator != null) {
            // The call alerts' pattern, repeated from index 0 until cancelled.
            vibrator.vibrate(new long[]{800, 500, 400, 300}, 0);
        }
    }

    /**
     * Each field is cleared after it is stopped, so a second call, such as onDestroy after hangUp,
     * does nothing.
     */
    private void stopAlerts() {
        if (ringtone != null) {
            ringtone.stop();
            ringtone = null;
        }
        if (vibrator != null) {
            vibrator.cancel();
            vibrator = null;
        }
    }
}
