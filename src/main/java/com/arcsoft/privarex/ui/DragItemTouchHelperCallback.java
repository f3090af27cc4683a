/*
 * Drives drag-to-reorder in a RecyclerView. Each move step reorders the shared list in place and
 * tells the adapter, while the drag's first source position and latest target position are tracked
 * until the finger lifts. Long-press dragging is off, so a drag starts only when something calls
 * startDrag on the ItemTouchHelper. Subclasses can refuse a target through isMovable. They learn
 * the net move through onDragFinished, which clearView calls before it resets the tracked
 * positions.
 */
package com.arcsoft.privarex.ui;

import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.arcsoft.privarex.Logger;

import java.util.Collections;
import java.util.List;

public class DragItemTouchHelperCallback<T> extends ItemTouchHelper.Callback {
    private final String tag = "DragItemTouchHelperCallback";

    /**
     * The caller's list is reordered directly, so it should be the same list the adapter displays.
     */
    private List<T>             items;
    private RecyclerView.Adapter adapter;

    private int dragBackgroundColor = Color.LTGRAY;

    /**
     * -1 means no drag is in progress. Both fields go back to -1 in clearView after every drag.
     */
    private int dragFromPosition = -1;
    private int dragToPosition = -1;

    public DragItemTouchHelperCallback(List<T> data, RecyclerView.Adapter adapter) {
        items = data;
        this.adapter = adapter;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return false;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        Logger.debug(tag, "getMovementFlags");

        // Grid layouts can move an item sideways as well as vertically. Any other layout manager
        // allows only up and down.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager || recyclerView.getLayoutManager() instanceof com.arcsoft.privarex.dhmain2.multi.MultiGridLayoutManager) {
            return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        return makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        Logger.debug(tag, "onMove");
        int fromPosition = viewHolder.getLayoutPosition();
        int toPosition = target.getLayoutPosition();

        //加一个判断如果固定了不能移动，直接return calse
        if (!isMovable(toPosition)) {
            return false;
        }

        // Adjacent swaps shift the item rather than exchanging two items. For example, moving from
        // 1 to 4 swaps (1,2), (2,3) and (3,4), so the old items 2 to 4 each move up one place.
        if (fromPosition < toPosition) {
            for (int i = fromPosition; i < toPosition; i++) {
                Collections.swap(items, i, i + 1);
            }
        } else {
            for (int i = fromPosition; i > toPosition; i--) {
                Collections.swap(items, i, i - 1);
            }
        }

        // Only the first onMove of a drag sets the start. Dragging 2→3 and then 3→4 records from 2
        // and to 4.
        if (-1 == dragFromPosition) {
            dragFromPosition = fromPosition;
        }

        dragToPosition = toPosition;

        adapter.notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        Logger.debug(tag, "onSwiped");
    }

    //长按选中Item的时候开始调用
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        Logger.debug(tag, "onSelectedChanged");

        // The highlight is applied while the item is selected. clearView resets the background to
        // transparent when the drag ends.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            viewHolder.itemView.setBackgroundColor(dragBackgroundColor);
        }

        super.onSelectedChanged(viewHolder, actionState);
    }

    //手指松开的时候还原
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);

        // The callback only fires when the item ends somewhere other than its start; a drag that
        // returns to its origin reports nothing. The positions are reset after every drag.
        if ((-1 != dragFromPosition) && (dragFromPosition != dragToPosition)) {
            onDragFinished(dragFromPosition, dragToPosition);
        }
        dragFromPosition = dragToPosition = -1;

        Logger.debug(tag, "clearView");
        viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
    }

    // Whether an item may be moved to the given position
    public boolean isMovable(int toPosition) {
        return true;
    }

    // Called once a drag ends at a position other than where it started
    public void onDragFinished(int dragFromPosition, int dragToPosition) {

    }

}
