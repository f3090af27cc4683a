/*
 * Turns touches on a RecyclerView into single-tap, double-tap and long-press callbacks for the
 * item under the finger. Both touch hooks feed each event to one GestureDetectorCompat, whose
 * GestureListener finds the child view under the event, takes its ViewHolder and calls the
 * matching abstract method.
 */
package com.arcsoft.privarex.dhmain2.multi;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

// 将 RecyclerView 的触摸事件转为单击、双击、长按回调
public abstract class RecyclerItemTouchListener implements RecyclerView.OnItemTouchListener
{
    private GestureDetectorCompat gestureDetector;
    private RecyclerView recyclerView;

    public RecyclerItemTouchListener(RecyclerView recyclerView)
	{
		this.recyclerView = recyclerView;
		gestureDetector = new GestureDetectorCompat(recyclerView.getContext(), new GestureListener());
		
	}

	public abstract void onItemClick(RecyclerView.ViewHolder h);
	public abstract void onItemLongClick(RecyclerView.ViewHolder h);
	public abstract void onItemDoubleClick(RecyclerView.ViewHolder h, int adapterPosition);
	
	/**
	 * Runs after each confirmed single tap, even when no item is under it; empty unless a subclass
	 * overrides it.
	 */
	public void onClick()
	{
		
	}

	//手势处理自己设置Listener
    private class GestureListener extends GestureDetector.SimpleOnGestureListener
	{
		/**
		 * Fires only after the double-tap window passes with no second tap, so a double tap does
		 * not also report a single click.
		 */
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e)
		{
			View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
			if (child != null)
			{
				RecyclerView.ViewHolder h = recyclerView.getChildViewHolder(child);
				onItemClick(h);
			}
			
			onClick();
			return true;
		}
		
		/**
		 * The position comes from RecyclerView and can be NO_POSITION (-1) for an item being
		 * removed or not yet laid out.
		 */
		public boolean onDoubleTap(MotionEvent e)
		{
			View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
			if (child != null)
			{
				RecyclerView.ViewHolder h = recyclerView.getChildViewHolder(child);
				int position = recyclerView.getChildAdapterPosition(child);
				onItemDoubleClick(h, position);
			}
			return true;
		}

        public void onLongPress(MotionEvent e)
		{
			View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
			if (child != null)
			{
				RecyclerView.ViewHolder h = recyclerView.getChildViewHolder(child);
				onItemLongClick(h);
			}
		}
	}

	@Override
	public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent motionEvent)
	{
		// Returning false leaves the event to the RecyclerView and its children; the detector only
		// watches.
		gestureDetector.onTouchEvent(motionEvent);
		return false;
	}

    @Override
	public void onTouchEvent(RecyclerView rv, MotionEvent motionEvent)
	{
		gestureDetector.onTouchEvent(motionEvent);	
	}

	@Override
	public void onRequestDisallowInterceptTouchEvent(boolean b)
	{
		
	}


}
