/*
 * Sizes a filler row so the device list reaches the bottom of its RecyclerView. All work happens
 * once, in the constructor, using the children laid out at that moment; binding adds nothing. Each
 * failed check returns early and leaves the height from the layout file.
 */
package com.arcsoft.closeli.dhmain2.devicelist.holder;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import tosee.tocoding.com.en.R;

/**
 * 功能:控制空格的大小
 */

public class BlankSpaceViewHolder extends BaseListViewHolder {
    private View blankSpaceView;

    /**
     * Sizes the blank filler so the list fills the RecyclerView: space below the child at the
     * index from manager.findLastVisibleItemPosition(), plus the bottom of the first child.
     */
    public BlankSpaceViewHolder(View view, RecyclerView recyclerView) {
        super(view);
        blankSpaceView = view.findViewById(R.id.blank_spacearea);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // Only linear layouts are measured. Other managers leave the filler at its layout height.
        if (layoutManager instanceof LinearLayoutManager){
            LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
            int index = manager.findLastVisibleItemPosition();
            //子视图数量不大于该位置时直接返回
            if (recyclerView.getChildCount() <= index){
                return;
            }
            //获取该位置的 View 的底部位置
            View v = recyclerView.getChildAt(index);
            if (v == null){
                return;
            }
            int bottomHeight = v.getBottom();
            // Example: a RecyclerView height of 1000 and a child bottom of 800 give 200. A first
            // child ending at 150 raises that to 350, which becomes the filler height.
            int heightY = recyclerView.getHeight() - bottomHeight;
            //加上第一个子视图的底部位置
            if (recyclerView.getChildCount() <= 0){
                return;
            }
            View firsetView = recyclerView.getChildAt(0);
            if (firsetView == null){
                return;
            }
            int topHeight = firsetView.getBottom();
            heightY += topHeight;
            // A zero or negative result keeps the layout height.
            if (heightY <= 0){
                return;
            }
            //设置对应的高度
            ViewGroup.LayoutParams layoutParams = blankSpaceView.getLayoutParams();
            layoutParams.height = heightY;
            blankSpaceView.setLayoutParams(layoutParams);
        }
    }
}
