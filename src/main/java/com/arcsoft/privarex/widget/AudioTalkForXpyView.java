/*
 * A push-to-talk button: holding a press inside the drawn button for 200 ms starts talk, and
 * releasing stops it. While talking, a pulse image behind the button grows and fades with rank,
 * which goes from 0 to maxRank and is fed through setRank or setDecibel. Touch events post delayed
 * or immediate messages to a Handler, which flips the inherited talking flag and notifies. A tap
 * shorter than 200 ms removes the pending start before it fires, so listeners hear nothing.
 */
package com.arcsoft.privarex.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;

import tosee.tocoding.com.en.R;

public class AudioTalkForXpyView extends AudioTalkBaseView {
    /**
     * These limits are static, so setMaxRange and setMaxRank change them for every instance.
     */
    private static int maxAlpha = 0xff;
    private static int minAlpha = 0x50;
    private static float maxScale = 1.8f;
    private static float minScale = 1.0f;
    private static int maxRank = 10;

    private Bitmap pulseBitmap;
    private Paint alphaPaint;
    private Handler touchHandler;

    @SuppressLint("HandlerLeak")
    public AudioTalkForXpyView(Context context, AttributeSet attrs) {
        super(context, attrs);

        normalBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.talk_back_n);
        pressedBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.talk_back_p);
        currentBitmap = normalBitmap;
        pulseBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.talk_back_p_01);

        // Message 0 starts talk and message 1 ends it. The talking checks make each transition
        // notify only once.
        touchHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        if (!talking) {
                            talking = true;
                            notifyStateChanged(talking);
                        }
                        break;
                    case 1:
                        if (talking) {
                            talking = false;
                            notifyStateChanged(talking);
                        }

                        break;
                }
            }
        };
        alphaPaint = new Paint();
    }

    public void setMaxRange(float range) {
        if (range < 0) {
            throw new IllegalArgumentException("Max range can not be negative.");
        }
        // Sets the scale of the pulse image at full rank. At the default 1.8, the pulse reaches
        // 1.8 times its bitmap size.
        this.maxScale = range;
    }

    public void setMaxRank(int range) {
        if (range < 0) {
            throw new IllegalArgumentException("Max rank can not be negative.");
        }
        this.maxRank = range;
    }

    @Override
    public void setRank(int rank) {
        if (rank < 0) {
            throw new IllegalArgumentException("range can not be negative.");
        }
        // Ranks above maxRank throw instead of being clamped.
        if (rank > maxRank) {
            throw new IllegalArgumentException(String.format("range can not large then %s.", maxRank));
        }
        this.rank = rank;
        invalidate();
    }

    @Override
    public void setDecibel(long decibel) {
        // The level maps to rank in steps of ten, truncated: 75 gives 7. With maxRank 10, 110 or
        // more gives 11 and throws. Integer division turns -5 into 0, while -10 or lower throws.
        setRank((int) (decibel / 10));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isTouchInside(event.getX(), event.getY())) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    // Both pending messages are cleared so that no stale start can fire after the
                    // release.
                    touchHandler.removeMessages(0);
                    touchHandler.removeMessages(1);
                    touchHandler.sendEmptyMessage(1);
                    return true;
                }
                case MotionEvent.ACTION_DOWN: {
                    touchHandler.removeMessages(0);
                    touchHandler.removeMessages(1);
                    // The start waits 200 ms, so a release before then cancels it.
                    touchHandler.sendEmptyMessageDelayed(0, 200);
                    return true;
                }
            }
        } else {
            // A touch outside the drawn button cancels a pending start, ends any talk at once and
            // is consumed.
            touchHandler.removeMessages(0);
            if (talking) {
                talking = false;
                notifyStateChanged(talking);
            }
            return true;
        }
        // Other actions inside the button, such as moves, go to the default handling.
        return super.onTouchEvent(event);
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Higher ranks fade the pulse. With the defaults, rank 0 gives alpha 255, rank 5 gives 80
        // + 175*5/10 = 167, and rank 10 gives 80.
        int alpha = (maxAlpha - minAlpha) * (maxRank - rank) / maxRank;
        alpha = minAlpha + alpha;
        alphaPaint.setAlpha(alpha);

        int width = getWidth();
        int height = getHeight();
        if (talking) {
            // The pulse is scaled by 1 + 0.8 * rank / maxRank and centered. Rank 5 gives 1.4 times
            // the bitmap size.
            int w = (int) (pulseBitmap.getWidth() * (1 + (maxScale - minScale) * rank / maxRank));
            int h = (int) (pulseBitmap.getHeight() * (1 + (maxScale - minScale) * rank / maxRank));
            canvas.drawBitmap(pulseBitmap,
                    new Rect(0, 0, pulseBitmap.getWidth(), pulseBitmap.getHeight()),
                    new Rect((width - w) / 2, (height - h) / 2, (w + width) / 2, (h + height) / 2),
                    alphaPaint);
        }
        // The button bitmap is centered and drawn after the pulse, so it sits on top.
        int left = width / 2 - currentBitmap.getWidth() / 2;
        int top = height / 2 - currentBitmap.getHeight() / 2;
        canvas.drawBitmap(currentBitmap, left, top, null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // While talking, the measured size adds both bitmaps' sizes to leave room for the pulse.
        // Either way, the parent's measure specs are overridden.
        if (talking) {
            setMeasuredDimension(pulseBitmap.getWidth() + currentBitmap.getWidth(),
                    pulseBitmap.getHeight() + currentBitmap.getHeight());
        } else {
            setMeasuredDimension(currentBitmap.getWidth(), currentBitmap.getHeight());
        }
    }
}
