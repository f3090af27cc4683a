/*
 * Cross-fades tutorial background pages. The drawable at the current position is drawn over the
 * one after it, and it fades out as degree rises from 0 to 1. Callers set position and degree and
 * then invalidate the view to repaint. setDrawables needs at least two drawables because it reads
 * index 1, and the view draws nothing until they are set.
 */
package com.arcsoft.privarex.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

public class SplashTutorialBackgroundView extends View {
	private int position;
	private float degree;
	private Drawable[] drawables;
	private Drawable bottomDrawable;
	private int lastPosition;

	public SplashTutorialBackgroundView(Context context) {
		super(context);
		// Clears the will-not-draw flag so onDraw runs even though the view has no background.
		setWillNotDraw(false);
	}

	public SplashTutorialBackgroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
	}

	public SplashTutorialBackgroundView(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		setWillNotDraw(false);
	}

	public void setDrawables(Drawable[] drawables) {
		this.drawables = drawables;
		bottomDrawable = this.drawables[1];
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setDegree(float degree) {
		this.degree = degree;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (drawables == null) {
			return;
		}
		// Alpha is 255 at degree 0 and 0 at degree 1. For example, 0.5 gives 255 - 127 = 128.
		int alpha = 255 - (int) (degree * 255);
		Drawable drawable = drawables[position];
		drawable.setBounds(0, 0, getWidth(), getHeight());
		bottomDrawable.setBounds(0, 0, getWidth(), getHeight());
		// The lower page is chosen again only when the position changes. On the last page it is
		// the same drawable as the top one.
		if (lastPosition != position) {
			if (position != (drawables.length - 1)) {
				bottomDrawable = drawables[position + 1];
			} else {
				bottomDrawable = drawables[position];
			}
		}
		drawable.setAlpha(alpha);
		bottomDrawable.setAlpha(255);
		bottomDrawable.draw(canvas);
		drawable.draw(canvas);
		lastPosition = position;
		super.onDraw(canvas);
	}
}
