/*
 * PopupWindow with no content of its own that spans the full width and, once shown under an
 * anchor, the visible screen below it. It is focusable and closes on outside touches.
 */
package com.arcsoft.closeli.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Full-width popup that fills the screen below its anchor, so its content can dim the rest of the
 * screen and dismiss on a tap there.
 */
public class ScreenPopupWindow extends PopupWindow {

    public ScreenPopupWindow(Context context) {
        super(context);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * A MATCH_PARENT height would cover the anchor too on newer platforms, so the height is set to
     * the visible space below the anchor before showing.
     */
    @Override
    public void showAsDropDown(View anchor) {
        Rect visibleFrame = new Rect();
        anchor.getWindowVisibleDisplayFrame(visibleFrame);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        // The remaining height is the visible frame's bottom minus the anchor's bottom on screen.
        // Example: frame bottom 1920, anchor top 200, anchor height 100 gives 1620. This must be
        // set before super.showAsDropDown, which uses the height.
        setHeight(visibleFrame.bottom - (location[1] + anchor.getHeight()));
        super.showAsDropDown(anchor);
    }
}
