/*
 * Shows a list of action labels as a bottom sheet and reports the tapped row's index to a
 * listener. The static helpers pass the labels through the fragment arguments, show the sheet, and
 * return it, so the caller can attach the listener right after. The row at selectedIndex is drawn
 * in the highlight color and the others in the secondary text color. Tapping a row or the cancel
 * button closes the sheet.
 */
package com.arcsoft.privarex.aplink;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.arcsoft.privarex.adapter.BaseRecyclerAdapter;
import com.arcsoft.privarex.adapter.RecyclerItemHolder;
import com.arcsoft.privarex.adapter.ViewHolderCreator;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.privarex.widget.MaxHeightRecyclerView;

import java.util.ArrayList;
import java.util.List;

import tosee.tocoding.com.en.R;

public class MoreActionSheet extends DialogFragment {

    private BaseRecyclerAdapter<String, RecyclerItemHolder<String>> adapter;
    private OnActionSelectedListener actionListener;
    private int screenHeight;
    private int selectedIndex;
    private List<String> actions = new ArrayList<>();

    /**
     * Highlights the first row.
     */
    public static MoreActionSheet show(FragmentActivity activity, ArrayList<String> actions) {
        return showWithSelection(activity, actions, 0);
    }

    public static MoreActionSheet showWithSelection(FragmentActivity activity, ArrayList<String> actions, int index) {
        MoreActionSheet sheet = new MoreActionSheet();
        // With null actions, no arguments are set and the sheet opens empty.
        if (null != actions) {
            Bundle argument = new Bundle();
            argument.putStringArrayList("actions", actions);
            sheet.setArguments(argument);
        }
        sheet.setSelectedIndex(index);
        // show() only schedules the fragment transaction, so a listener set on the returned sheet
        // is in place before any row can be tapped.
        sheet.show(activity.getSupportFragmentManager(), "MoreActionSheet");
        return sheet;
    }

    public void setOnActionSelectedListener(OnActionSelectedListener listener) {
        this.actionListener = listener;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Done in onStart because the dialog's window exists by then. It removes the decor padding
        // and pins the window to the bottom at full screen width.
        Window window = getDialog().getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.horizontalMargin = 0;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, R.style.MoreActionSheetStyle);
        // The screen height is cached here and later used to cap the list height.
        screenHeight = SystemUtils.getScreenHeight(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sheet_more_action, container, false);

        MaxHeightRecyclerView recyclerView = (MaxHeightRecyclerView) rootView.findViewById(R.id.recyclerView);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(rootView.getContext(), LinearLayoutManager.VERTICAL);
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.shape_divide));
        recyclerView.addItemDecoration(itemDecoration);

        if (getArguments() != null) {
            ArrayList<String> actions = getArguments().getStringArrayList("actions");
            // An empty or missing list leaves this.actions as it is; otherwise its contents are
            // replaced by the argument's labels.
            if (null != actions && !actions.isEmpty()) {
                this.actions.clear();
                this.actions.addAll(actions);
            }
        }

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.getItemAnimator().setChangeDuration(0);

        // The list can grow to at most 60% of the screen; on a 2000 px screen that is 1200 px.
        recyclerView.setMaxHeight((int) (screenHeight * 0.6));

        adapter = new BaseRecyclerAdapter<>(getActivity(), this.actions, itemFactory);
        recyclerView.setAdapter(adapter);

        adapter.setItemClickListener(new BaseRecyclerAdapter.ItemClickListener<String>() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position, String item) {
                // The position is reported before the dismiss. With no listener set, a tap just
                // closes the sheet.
                if (actionListener != null) {
                    actionListener.onActionSelected(position);
                }
                dismiss();
            }

            @Override
            public void onItemLongClick(RecyclerView.ViewHolder holder, int position, String item) {

            }
        });

        // Cancel
        rootView.findViewById(R.id.btnAction).setOnClickListener(v -> dismiss());

        return rootView;
    }

    /**
     * Before onCreateView the adapter is still null, so the index is only stored and is used when
     * rows first bind.
     */
    public void setSelectedIndex(int currentIndex) {
        selectedIndex = currentIndex;
        if (null != adapter) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Every row inflates the same item layout, whatever the view type.
     */
    ViewHolderCreator itemFactory = (v, viewType) -> new ItemViewHolder(LayoutInflater.from(getActivity()).inflate(R.layout.item_sheet_more_action, v, false));

    class ItemViewHolder extends RecyclerItemHolder<String> {

        TextView label;

        public ItemViewHolder(View itemView) {
            super(itemView);
            label = (TextView) itemView.findViewById(R.id.btnAction);
        }

        @Override
        public void bindData(int position, String item) {
            super.bindData(position, item);
            label.setText(item);
            // Only the selected row gets the theme button color; for example, with index 0, row 0
            // is highlighted and rows 1 and up use the secondary text color.
            label.setTextColor(getResources().getColor(selectedIndex == position ? R.color.theme_btn : R.color.theme_txt_sub));
        }
    }

    /**
     * Receives the zero-based row index of the tapped action.
     */
    public interface OnActionSelectedListener {
        void onActionSelected(int position);
    }

}
