/*
 * An image view on which a long press starts talk and the release or cancel of that touch stops
 * it. Both are reported through onTalkStart and onTalkStop of an AudioTalkViewListener. The
 * pressed flag makes each start and stop fire once, so a short tap without a long press sends no
 * stop. The selected state follows the press for visuals.
 */
package com.arcsoft.privarex.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.arcsoft.privarex.Logger;

public class AudioTalkImageView extends AppCompatImageView implements View.OnLongClickListener {
    private final String logTag = "AudioTalkImageView";
    private boolean pressed;
    private AudioTalkBaseView.AudioTalkViewListener listener;

    public AudioTalkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pressed = false;
        this.setOnLongClickListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Release is handled before super, so the stop is reported even after the long click
        // consumed the press. The event still goes to the default handling.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            Logger.info(logTag, "onTouchEvent>>" + event.getAction());
            this.setSelected(false);
            if (pressed) {
                pressed = false;
                notifyTouchChanged(pressed);
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    public boolean onLongClick(View v) {
        Logger.info(logTag, "onLongClick>>" + pressed);
        setSelected(true);
        if (!pressed) {
            pressed = true;
            notifyTouchChanged(pressed);
        }
        // Returning true marks the long click as handled, so no ordinary click follows the
        // release.
        return true;
    }

    public void setAudioTalkViewListener(AudioTalkBaseView.AudioTalkViewListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener set, events are dropped, but the pressed state still changes.
     */
    private void notifyTouchChanged(boolean pressed) {
        Logger.info(logTag, "notifyTouchChanged>>" + pressed);
        if (pressed) {
            if (listener != null) {
                listener.onTalkStart();
            }
        } else {
            if (listener != null) {
                listener.onTalkStop();
            }
        }
    }
}
