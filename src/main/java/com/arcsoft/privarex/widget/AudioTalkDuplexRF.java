/*
 * A compound talk control that inflates a layout holding a label, a hidden chronometer and an
 * image, and toggles a two-way talk session when the image is tapped. A tap flips the selection
 * and calls the listener's start or stop. The owner then drives play, pause and stop to swap the
 * label for a running HH:MM:SS timer and back. The controls begin disabled and are enabled by
 * showLoading and disabled by hideLoading. A true tag on the label records a stop so that pause no
 * longer shows it.
 */
package com.arcsoft.privarex.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.arcsoft.privarex.AppStyleables;
import com.privarex.devicecomponents.DeviceViewContracts;

import tosee.tocoding.com.en.R;

public class AudioTalkDuplexRF extends RelativeLayout implements DeviceViewContracts.PlayerView {

    protected View rootView;
    protected TextView talkText;
    protected Chronometer talkTimer;
    protected ImageView talkImage;
    /**
     * Last visibility passed to setTextViewVisibility. pause restores the label only when this
     * equals View.VISIBLE, which is 0, so an unset field counts as visible.
     */
    private int textVisibility;
    private DeviceViewContracts.AudioTalkListener audioTalkListener;

    public AudioTalkDuplexRF(Context context) {
        super(context);
        initView(context, null);
    }

    public AudioTalkDuplexRF(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    @Override
    public void setTextViewVisibility(int visibility) {
        this.textVisibility = visibility;
        talkText.setVisibility(visibility);
    }

    /**
     * The layout inflates with this view as root, so its children attach here. initViews must run
     * before the attributes are read because it assigns talkImage.
     */
    protected void initView(final Context context, AttributeSet attrs) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        rootView = inflater.inflate(R.layout.audio_talk_duplex_rf_view, this);
        initViews();

        if (attrs != null) {
            final TypedArray a = context.getTheme().obtainStyledAttributes(
                    attrs, AppStyleables.GeneralEditTextStyleable.LiveBottomTab, 0, 0);
            try {
                // Index 1 of the styleable array is an optional drawable that replaces the
                // layout's image. The array is recycled in the finally block even if this read
                // throws.
                Drawable drawable = a.getDrawable(1);
                if (drawable != null) {
                    talkImage.setImageDrawable(drawable);
                }
            } finally {
                a.recycle();
            }
        }
    }

    protected void initViews() {
        talkText = (TextView) rootView.findViewById(R.id.tv_talk_duplex_rf);
        talkTimer = (Chronometer) rootView.findViewById(R.id.chm_duplex_talk_time_rf);
        talkTimer.setOnChronometerTickListener(new Chronometer.OnChronometerTickListener() {
            @Override
            public void onChronometerTick(Chronometer chronometer) {
                // Builds the whole-second elapsed time since the base and replaces the tick text.
                // For example, 3725 s gives hour 1, min (3725-3600)/60 = 2 and second 5, shown as
                // "01:02:05".
                long time = (SystemClock.elapsedRealtime() - chronometer.getBase()) / 1000;
                long hour = time / 3600;
                long min = (time - hour * 3600) / 60;
                long second = time % 60;
                chronometer.setText(String.format("%02d:%02d:%02d", hour, min, second));
            }
        });
        // The timer stays hidden until play shows it.
        talkTimer.setVisibility(View.GONE);
        talkImage = (ImageView) rootView.findViewById(R.id.iv_talk_duplex_rf);
        // The controls are disabled at run time until showLoading, but they stay enabled in the
        // layout editor preview.
        if (!isInEditMode()) {
            hideLoading();
        }
        talkImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing until a listener is set. The selection flips before the listener
                // is told, and the overridden setSelected carries it to the label and the image.
                if (audioTalkListener != null) {
                    if (talkImage.isSelected()) {
                        setSelected(false);
                        audioTalkListener.onAudioTalkStop();
                    } else {
                        setSelected(true);
                        audioTalkListener.onAudioTalkStart();
                    }
                }
            }
        });
    }

    @Override
    public void setSelected(boolean isSelected) {
        super.setSelected(isSelected);
        talkText.setSelected(isSelected);
        talkImage.setSelected(isSelected);
    }

    @Override
    public void setAudioTalkViewListener(DeviceViewContracts.AudioTalkListener listener) {
        this.audioTalkListener = listener;
    }

    @Override
    public void play() {
        // Resetting the base to now makes every session count from 00:00:00.
        setSelected(true);
        talkText.setVisibility(View.GONE);
        talkTimer.setVisibility(View.VISIBLE);
        talkTimer.setBase(SystemClock.elapsedRealtime());
        talkTimer.start();
    }

    @Override
    public void pause() {
        setSelected(false);
        // The label comes back only if it was requested visible and stop has not tagged it. Only
        // stop sets the tag, and only to true, so the cast reads a Boolean.
        if (textVisibility == View.VISIBLE
                && (talkText.getTag() == null || !(boolean) talkText.getTag())) {
            talkText.setVisibility(View.VISIBLE);
        }
        talkTimer.setVisibility(View.GONE);
        talkTimer.stop();
    }

    @Override
    public void stop() {
        // No method here clears this tag, so after stop, later pauses keep the label hidden.
        talkText.setTag(true);
        talkText.setVisibility(View.GONE);
    }

    @Override
    public void seekTo(long millis) {

    }

    @Override
    public void showLoading() {
        // Enabling the label and the image lets taps reach the listener again.
        talkText.setEnabled(true);
        talkImage.setEnabled(true);
    }

    @Override
    public void hideLoading() {
        talkText.setEnabled(false);
        talkImage.setEnabled(false);
    }
}
