/*
 * Holds the state shared by hold-to-talk buttons; subclasses implement setRank and setDecibel for
 * the voice level. When talking starts or stops, a subclass calls notifyStateChanged, which swaps
 * currentBitmap, re-measures and informs the listener. isTouchInside tests a point against that
 * current image, so hit testing follows whichever image is showing.
 */
package com.arcsoft.privarex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;

/**
 * Base of the hold-to-talk buttons: the button image (normal, pressed, and the one drawn now,
 * centred in the view), the talking state and the voice level (rank) a subclass draws, and the
 * listener told when talking starts and stops.
 */
public abstract class AudioTalkBaseView extends View {

    public interface AudioTalkViewListener {
        void onTalkStart();

        void onTalkStop();
    }

    protected Bitmap normalBitmap;
    protected Bitmap pressedBitmap;
    protected Bitmap currentBitmap;
    protected boolean talking;
    protected int rank;
    private AudioTalkViewListener listener;

    public AudioTalkBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setRank(int rank);

    public abstract void setDecibel(long decibel);

    public void setAudioTalkViewListener(AudioTalkViewListener listener) {
        this.listener = listener;
    }

    /**
     * Shows the pressed image while talking and the normal one otherwise, re-measures (the view
     * grows while talking) and tells the listener.
     */
    protected void notifyStateChanged(boolean talking) {
        // When the image for the chosen state is null, isTouchInside answers false until an image
        // is set.
        currentBitmap = talking ? pressedBitmap : normalBitmap;
        // requestLayout comes before invalidate, so a size change is measured before the next
        // draw.
        requestLayout();
        invalidate();
        if (listener == null) {
            return;
        }
        if (talking) {
            listener.onTalkStart();
        } else {
            listener.onTalkStop();
        }
    }

    /**
     * Whether the point lies on the button image drawn in the centre of the view.
     */
    protected boolean isTouchInside(float x, float y) {
        // With no image, every touch counts as outside.
        if (currentBitmap == null) {
            return false;
        }
        // For example, a view 120 px wide with an 80 px image gives left 20, so x from 20 to 100
        // counts as inside; the edges themselves are inside.
        float left = (getWidth() - currentBitmap.getWidth()) / 2f;
        float top = (getHeight() - currentBitmap.getHeight()) / 2f;
        return x >= left && x <= left + currentBitmap.getWidth()
                && y >= top && y <= top + currentBitmap.getHeight();
    }
}
