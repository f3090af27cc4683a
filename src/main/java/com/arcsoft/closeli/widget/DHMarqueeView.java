/*
 * Builds a horizontal row with a single-line text and a close icon side by side. Text set later
 * scrolls sideways without end while the view is shown.
 */
package com.arcsoft.closeli.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A one-line notice bar that scrolls its text sideways, with a close button at its end. A tap on
 * the bar goes to its own click listener; the close button goes to the close listener.
 */
public class DHMarqueeView extends LinearLayout {

    private TextView textView;
    private ImageView closeView;

    public DHMarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);

        textView = new TextView(context);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A limit of -1 makes the marquee repeat forever.
        textView.setMarqueeRepeatLimit(-1);
        // A marquee only runs while its view is selected.
        textView.setSelected(true);
        // Zero width with weight 1 gives the text all the space the icon leaves, which keeps the
        // icon at the end of the row.
        addView(textView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        closeView = new ImageView(context);
        closeView.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        addView(closeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setMarqueeText(String text) {
        textView.setText(text);
    }

    public void setOnCloseListener(OnClickListener listener) {
        // Only the icon gets this listener, so closing is kept apart from a tap on the bar.
        closeView.setOnClickListener(listener);
    }
}
