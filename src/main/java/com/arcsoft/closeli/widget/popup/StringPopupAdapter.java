/*
 * Lists strings in a full-width, focusable popup that closes on outside touches. The list is
 * copied at construction and cannot change afterwards. Each row shows one string in
 * R.id.tv_popup_item, and a tap passes the string and its position to the OnItemClickListener. No
 * row is marked selected and no item is disabled, so every tap is reported.
 */
package com.arcsoft.closeli.widget.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tosee.tocoding.com.en.R;

/**
 * Drop-down list of plain strings, one row of itemLayoutId per string (its text goes into the
 * row's R.id.tv_popup_item).
 */
public class StringPopupAdapter extends PopupWindow {
    /**
     * A copy of the constructor's list. A null list leaves it empty, and the popup then shows no
     * rows.
     */
    private final List<String> items = new ArrayList<>();
    private final int itemLayoutId;
    private final BaseAdapter listAdapter;
    private OnItemClickListener<String> onItemClickListener;

    public StringPopupAdapter(Context context, List<String> items, int itemLayoutId) {
        super(context);
        this.itemLayoutId = itemLayoutId;
        if (items != null) {
            this.items.addAll(items);
        }

        listAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return StringPopupAdapter.this.items.size();
            }

            @Override
            public Object getItem(int position) {
                return StringPopupAdapter.this.items.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Only one layout is used, so any recycled row can be reused as is. The text is
                // reset on each call because the row may still show another string.
                View row = convertView != null ? convertView
                        : LayoutInflater.from(parent.getContext()).inflate(StringPopupAdapter.this.itemLayoutId, parent, false);
                TextView nameView = row.findViewById(R.id.tv_popup_item);
                nameView.setText(StringPopupAdapter.this.items.get(position));
                return row;
            }
        };

        ListView listView = new ListView(context);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Every row is clickable, and with no listener set a tap does nothing beyond the
                // popup's default handling.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(StringPopupAdapter.this.items.get(position), position);
                }
            }
        });

        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background is needed for touches outside the list to dismiss the popup.
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public void setOnItemClickListener(OnItemClickListener<String> listener) {
        this.onItemClickListener = listener;
    }
}
