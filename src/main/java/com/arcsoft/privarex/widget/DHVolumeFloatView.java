/*
 * Draws a rounded translucent panel with one of nine volume-level images centred in it and, when
 * AppConfig.useShortInterval is set, a caption below the image. initView loads the paints, sizes
 * and bitmaps once at construction; onMeasure, onDraw and drawVolumeLevel read them on every pass.
 * Callers push new values through setCurrentVolume, which stores the number and triggers a redraw.
 * Every level image is drawn into a rectangle sized from levelBitmap1, so the nine images are
 * expected to share its dimensions.
 */
package com.arcsoft.privarex.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.arcsoft.privarex.AppConfig;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.utils.SystemUtils;

import tosee.tocoding.com.en.R;

/**
 * Floating view that shows the current volume as one of nine level images
 */
public class DHVolumeFloatView extends View {
    /**
     * Placeholder only; initView replaces it with 90dp in pixels, the size used for any dimension
     * not given EXACTLY.
     */
    private int defaultSize = 180;
    private Paint backgroundPaint;
    /**
     * Corner radius in raw pixels, passed straight to drawRoundRect with no density scaling.
     */
    private int cornerRadius = 18;
    private int textSize = 9;
    private Paint textPaint;
    private String label = "";
    /**
     * Volume on a 0 to 100 scale; the starting value of 10 selects the first level image.
     */
    private int currentVolume = 10;
    private Bitmap levelBitmap1;// 0-10
    private Bitmap levelBitmap2;// 10-20
    private Bitmap levelBitmap3;// 20-30
    private Bitmap levelBitmap4;// 30-40
    private Bitmap levelBitmap5;// 40-50
    private Bitmap levelBitmap6;// 50-60
    private Bitmap levelBitmap7;// 60-70
    private Bitmap levelBitmap8;// 70-80
    private Bitmap levelBitmap9;// 80-100
    /**
     * Upward shift in pixels applied to the image so the caption fits underneath it; stays 0 when
     * no caption is drawn.
     */
    private int verticalOffset = 0;


    public DHVolumeFloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(context.getResources().getColor(R.color.bright_foreground_light_disabled));
        // Scaled density converts 12sp to pixels, so the caption follows the user's font-size
        // setting.
        textSize = (int) (SystemUtils.getScaledDensity(IPCamApplication.getAppContext()) * 12);// 12sp
        label = context.getResources().getString(R.string.live_release_listener);

        // The caption is only drawn under this same flag in onDraw, so the image moves up 10dp
        // only when there is text to make room for.
        if (AppConfig.useShortInterval) {
            verticalOffset = (int) (SystemUtils.getDensity(IPCamApplication.getAppContext())
                    * 10);// 10dp
        } else {
            verticalOffset = 0;// offset 0
        }

        textPaint = new Paint();
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(context.getResources().getColor(R.color.theme_txt_white));
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        // At density 3.0 this gives 270 px per side.
        defaultSize = (int) (SystemUtils.getDensity(IPCamApplication.getAppContext()) * 90);// default size

        // A drawable that is not a BitmapDrawable leaves its field null; the same holds for all
        // nine loads below.
        Drawable drawable1 = context.getResources().getDrawable(R.drawable.say_1);
        if (drawable1 != null && drawable1 instanceof BitmapDrawable) {
            levelBitmap1 = ((BitmapDrawable) drawable1).getBitmap();
        }
        Drawable drawable2 = context.getResources().getDrawable(R.drawable.say_2);
        if (drawable2 != null && drawable2 instanceof BitmapDrawable) {
            levelBitmap2 = ((BitmapDrawable) drawable2).getBitmap();
        }

        Drawable drawable3 = context.getResources().getDrawable(R.drawable.say_3);
        if (drawable3 != null && drawable3 instanceof BitmapDrawable) {
            levelBitmap3 = ((BitmapDrawable) drawable3).getBitmap();
        }

        Drawable drawable4 = context.getResources().getDrawable(R.drawable.say_4);
        if (drawable4 != null && drawable4 instanceof BitmapDrawable) {
            levelBitmap4 = ((BitmapDrawable) drawable4).getBitmap();
        }

        Drawable drawable5 = context.getResources().getDrawable(R.drawable.say_5);
        if (drawable5 != null && drawable5 instanceof BitmapDrawable) {
            levelBitmap5 = ((BitmapDrawable) drawable5).getBitmap();
        }

        Drawable drawable6 = context.getResources().getDrawable(R.drawable.say_6);
        if (drawable6 != null && drawable6 instanceof BitmapDrawable) {
            levelBitmap6 = ((BitmapDrawable) drawable6).getBitmap();
        }

        Drawable drawable7 = context.getResources().getDrawable(R.drawable.say_7);
        if (drawable7 != null && drawable7 instanceof BitmapDrawable) {
            levelBitmap7 = ((BitmapDrawable) drawable7).getBitmap();
        }

        Drawable drawable8 = context.getResources().getDrawable(R.drawable.say_8);
        if (drawable8 != null && drawable8 instanceof BitmapDrawable) {
            levelBitmap8 = ((BitmapDrawable) drawable8).getBitmap();
        }

        Drawable drawable9 = context.getResources().getDrawable(R.drawable.say_9);
        if (drawable9 != null && drawable9 instanceof BitmapDrawable) {
            levelBitmap9 = ((BitmapDrawable) drawable9).getBitmap();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width;
        int height;

        int modeW = MeasureSpec.getMode(widthMeasureSpec);
        int modeH = MeasureSpec.getMode(heightMeasureSpec);

        int specW = MeasureSpec.getSize(widthMeasureSpec);
        int specH = MeasureSpec.getSize(heightMeasureSpec);

        // Only an EXACTLY spec is honoured; AT_MOST and UNSPECIFIED both fall back to defaultSize.
        if (modeW == MeasureSpec.EXACTLY) {
            width = specW;
        } else {
            width = defaultSize;
        }

        if (modeH == MeasureSpec.EXACTLY) {
            height = specH;
        } else {
            height = defaultSize;
        }

        setMeasuredDimension(width, height);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The background fills the whole measured area, so the panel is exactly the view's size.
        RectF rectF = new RectF();// The processing of round background
        rectF.left = 0;
        rectF.right = width;
        rectF.top = 0;
        rectF.bottom = height;
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, backgroundPaint);// The processing of rounded rectangular background

        // Draw picture
        drawVolumeLevel(canvas);

        if (AppConfig.useShortInterval) {
            // The x position centres the caption. The y position starts at the bottom edge the
            // image would have without verticalOffset and adds the text height, so the caption
            // sits below the raised image.
            canvas.drawText(label, (width - SystemUtils.measureTextWidth(textPaint, label)) / 2 , (this.getMeasuredHeight() + levelBitmap1.getHeight()) / 2
                    + SystemUtils.measureTextHeight(textPaint, label), textPaint);
        }
    }

    /**
     * Picks the level image from currentVolume and draws it centred horizontally and raised by
     * verticalOffset. With a 270 px view and a 120 px image, dest runs from 75 to 195 horizontally
     * and from 75 minus the offset to 195 minus the offset vertically.
     */
    private void drawVolumeLevel(Canvas canvas) {
        // The source rectangle comes from levelBitmap1 for whichever image is drawn, so an image
        // larger than the first is cropped and a smaller one is stretched.
        Rect src = new Rect(0, 0, levelBitmap1.getWidth(), levelBitmap1.getHeight());
        Rect dest = new Rect((this.getMeasuredWidth() - levelBitmap1.getWidth()) / 2,
                (this.getMeasuredHeight() - levelBitmap1.getHeight()) / 2 - verticalOffset,
                (this.getMeasuredWidth() + levelBitmap1.getWidth()) / 2,
                (this.getMeasuredHeight() + levelBitmap1.getHeight()) / 2 - verticalOffset);
        // Each band is open at the bottom and closed at the top: 35 selects levelBitmap4, 40 also
        // selects levelBitmap4, and 41 selects levelBitmap5.
        if (currentVolume > 0 && currentVolume <= 10) {
            canvas.drawBitmap(levelBitmap1, src, dest, null);
        } else if (currentVolume > 10 && currentVolume <= 20) {
            canvas.drawBitmap(levelBitmap2, src, dest, null);
        } else if (currentVolume > 20 && currentVolume <= 30) {
            canvas.drawBitmap(levelBitmap3, src, dest, null);
        } else if (currentVolume > 30 && currentVolume <= 40) {
            canvas.drawBitmap(levelBitmap4, src, dest, null);
        }else if (currentVolume > 40 && currentVolume <= 50) {
            canvas.drawBitmap(levelBitmap5, src, dest, null);
        } else if (currentVolume > 50 && currentVolume <= 60) {
            canvas.drawBitmap(levelBitmap6, src, dest, null);
        } else if (currentVolume > 60 && currentVolume <= 70) {
            canvas.drawBitmap(levelBitmap7, src, dest, null);
        } else if (currentVolume > 70 && currentVolume <= 80) {
            canvas.drawBitmap(levelBitmap8, src, dest, null);
        }else if (currentVolume > 80 && currentVolume <= 100) {
            canvas.drawBitmap(levelBitmap9, src, dest, null);
        } else {
            canvas.drawBitmap(levelBitmap1, src, dest, null);
        }
    }

    /**
     * The value is not clamped; drawVolumeLevel maps out-of-range values to the first image.
     */
    public void setCurrentVolume(int currentVolume) {
        this.currentVolume = currentVolume;
        // Requests a redraw so the new level appears on the next frame.
        invalidate();
    }
}
