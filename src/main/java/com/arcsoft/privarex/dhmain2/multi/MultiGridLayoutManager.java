/*
 * Lays out a RecyclerView's items in one of two modes that selectPosition toggles. In one mode,
 * items form two columns, each item half the width and half the height of the area. In the other,
 * the selected item fills the whole area and every other item is made 5 pixels square. Each layout
 * pass scraps all attached views and adds every item again from position 0.
 */
package com.arcsoft.privarex.dhmain2.multi;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class MultiGridLayoutManager extends RecyclerView.LayoutManager {

    private boolean isGridMode;
    /**
     * -1 until selectPosition is first called; with -1 in expanded mode no item gets the full
     * area.
     */
    private int selectedPosition = -1;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Nothing to lay out for an empty adapter, and pre-layout passes are skipped, so only the
        // real pass places views.
        if (getItemCount() <= 0) {
            return;
        }
        if (state.isPreLayout()) {
            return;
        }
        detachAndScrapAttachedViews(recycler);
        if (isGridMode) {
            // The selected item fills the whole area, the others are shrunk and moved out of sight
            for (int i = 0; i < getItemCount(); i++) {
                View itemView = recycler.getViewForPosition(i);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                // -1 is MATCH_PARENT for the selected item; the others ask for 5 pixels.
                lp.width = selectedPosition == i ? -1 : 5;
                lp.height = selectedPosition == i ? -1 : 5;
                itemView.setLayoutParams(lp);
                addView(itemView);
                measureChildWithMargins(itemView, 0, 0);

                // Selected item bounds are 0, 0, getWidth(), getHeight(); every other item gets
                // left -5, top 0, right 5, bottom 5.
                layoutDecorated(itemView, selectedPosition == i ? 0 : -5, 0,
                        selectedPosition == i ? getWidth() : 5,
                        selectedPosition == i ? getHeight() : 5);
            }
        } else {
            // Multi-column layout
            int hoffset = 0, voffset = 0;

            for (int i = 0; i < getItemCount(); i++) {
                View itemView = recycler.getViewForPosition(i);
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
                // Example on a 1080 by 1920 area: each cell is 540 by 960. Items 0 and 1 sit at
                // top 0 with left 0 and 540, items 2 and 3 at top 960, and item 4 would start at
                // top 1920, past the bottom edge.
                lp.width = getWidth() / 2;
                lp.height = getHeight() / 2;
                itemView.setLayoutParams(lp);

                addView(itemView);
                measureChildWithMargins(itemView, 0, 0);

                int width = getDecoratedMeasuredWidth(itemView);
                int height = getDecoratedMeasuredHeight(itemView);
                hoffset = (i % 2) * width;

                layoutDecorated(itemView, hoffset, voffset, hoffset + width,
                        voffset + height);

                // The row moves down after every second item.
                if ((i + 1) % 2 == 0) {
                    voffset += height;
                }
            }
        }
    }

    /**
     * Toggle the layout mode and set the selected position.
     *
     * @param selectedPosition the position selected.
     */
    public void selectPosition(int selectedPosition) {
        // Each call flips the mode, so two calls in a row return to the first mode; the position
        // is stored either way.
        isGridMode = !isGridMode;
        this.selectedPosition = selectedPosition;
        requestLayout();
    }

    public boolean isExpanded() {
        // True after an odd number of selectPosition calls, when the selected item fills the area.
        return isGridMode;
    }
}
