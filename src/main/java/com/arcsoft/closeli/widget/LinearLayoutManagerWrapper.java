/*
 * Lays out rows like a plain vertical LinearLayoutManager, but catches the index error a layout
 * pass can throw, logs it and goes on.
 */
package com.arcsoft.closeli.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.arcsoft.privarex.Logger;

/**
 * A vertical LinearLayoutManager that survives a layout pass over a list that changed without the
 * adapter being told yet ("Inconsistency detected"): the pass is dropped and the next one lays the
 * list out again.
 */
public class LinearLayoutManagerWrapper extends LinearLayoutManager {

    public LinearLayoutManagerWrapper(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Logger.error("LinearLayoutManagerWrapper", "onLayoutChildren: " + e.getMessage());
        }
    }
}
