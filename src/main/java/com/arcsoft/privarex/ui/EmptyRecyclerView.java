/*
 * A RecyclerView that trades visibility with a separate empty view. The check runs when the
 * adapter is set, when the empty view is set, and when the adapter reports a change. An item count
 * of 0 shows the empty view and hides the list; any other count does the reverse.
 */
package com.arcsoft.privarex.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

public class EmptyRecyclerView extends RecyclerView {
    private View emptyView;
    /**
     * Full changes as well as item range inserts or removals refresh the empty state.
     */
    private final AdapterDataObserver adapterObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyState();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyState();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyState();
        }
    };

    public EmptyRecyclerView(Context context) {
        super(context);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmptyRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private void updateEmptyState() {
        if (null != emptyView) {
            // With no adapter, neither view's visibility is touched.
            if (null != getAdapter()) {
                boolean empty = getAdapter().getItemCount() == 0;
                emptyView.setVisibility(empty ? VISIBLE : GONE);
                // The list hides itself when empty, so the empty view and list never show at the
                // same time after a check.
                setVisibility(empty ? GONE : VISIBLE);
            }
        }
    }

    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        // Unregistering first stops a replaced adapter from changing visibility after the swap.
        if (null != oldAdapter) {
            oldAdapter.unregisterAdapterDataObserver(adapterObserver);
        }
        super.setAdapter(adapter);
        // A null adapter registers nothing; the following check then changes nothing because
        // getAdapter is null.
        if (null != adapter) {
            adapter.registerAdapterDataObserver(adapterObserver);
        }
        updateEmptyState();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyState();
    }
}
