/*
 * Animates a trailing "..." on a TextView by showing zero to three of the dots and hiding the rest
 * with a transparent colour span. Each draw advances the dot count and schedules message 1 on the
 * handler about 333 ms later. The handler then calls refresh, which sets new text and leads to the
 * next draw, so drawing and refreshing alternate in a loop while the full text is longer than the
 * text without dots. When a CameraDevice listener is set, the dot count is passed to it and its
 * last update time sets the delay.
 */
package com.arcsoft.privarex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.privarex.devicecomponents.CameraDevice;

public class EllipsizeTextView extends TextView {

	/**
	 * The full text with any trailing "..." removed.
	 */
	private CharSequence displayText;
	private CharSequence fullText;
	private int dotCount = 0;
	/**
	 * Set while a refresh is pending so that repeated draws in one interval schedule only one
	 * message.
	 */
	private boolean animating = false;

	private Handler handler = new Handler() {  
		@Override  
		public void handleMessage(Message msg) {  
			switch (msg.what) {  
			case 1:  
				refresh();  
				break;  
			default:  
				super.handleMessage(msg);  
			}  
		}  
	};

	private CameraDevice listener;
	
	public EllipsizeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrignalText(String.valueOf(getText()));
	}

	public void setOrignalText(String text){
		fullText = text;
		// Only an exact "..." suffix turns the animation on; otherwise both texts are equal and
		// onDraw does nothing extra.
		if(String.valueOf(fullText).endsWith("...")){
			displayText = fullText.subSequence(0, fullText.length() -3);//substract "..."
		}else{
			displayText = fullText;
		}
		refresh();
	}

	private CharSequence getNextText(){
		if(fullText.length() > displayText.length()){
			// hide the dots that are not shown yet
			SpannableString ssb = new SpannableString(fullText);
			// Example: for "Loading..." the display part is 7 characters long, so with dotCount 2
			// characters 9 to 10 turn transparent and two dots show.
			ssb.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), displayText.length() + dotCount, fullText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			setMovementMethod(LinkMovementMethod.getInstance());
			return ssb;
		}
		return fullText;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(fullText.length() > displayText.length()){
			// The count cycles 0, 1, 2, 3, 0, so the next text shows between zero and three dots.
			if(dotCount >= 3){
				dotCount = 0;
			}else{
				dotCount ++;
			}

			if(listener != null){
				listener.setInstallProgress(dotCount);
			}

			if(!animating){
				//interval animation
				animating = true;
				handler.removeMessages(1);
				if(listener != null){
					// Subtracts the time since the listener's last update from 333 ms, never below
					// zero, to keep the steps about a third of a second apart.
					handler.sendEmptyMessageDelayed(1, Math.max(333 - (System.currentTimeMillis() - listener.getLastUpdateTime()),0));
				}else{
					handler.sendEmptyMessageDelayed(1, 333);
				}
			}
		}
	}

	/**
	 * Clearing animating first lets the draw caused by setText schedule the next step.
	 */
	private void refresh(){
		animating = false;
		if(listener != null){
			listener.setLastUpdateTime(System.currentTimeMillis());
		}
		setText(getNextText());
	}
}
