/*
 * Feeds a RecyclerView with banner groups, each shown by one of three holder kinds chosen from the
 * group's show model value. getItemViewType reads that value, onCreateViewHolder routes it through
 * createItemHolder to inflate the matching layout, and onBindViewHolder passes the group at that
 * position to the holder's bindData. The adapter keeps its own list of groups, so callers change
 * it only through clearItems and addItems, which both redraw the whole list.
 */
package com.arcsoft.closeli.dhmain2.devicelist.banner.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.arcsoft.privarex.adapter.RecyclerItemHolder;
import com.arcsoft.closeli.dhmain2.devicelist.banner.holder.FlipBannerHolder;
import com.arcsoft.closeli.dhmain2.devicelist.banner.holder.MultipleBannerHolder;
import com.arcsoft.closeli.dhmain2.devicelist.banner.holder.SingleBannerHolder;
import com.arcsoft.closeli.dhmain2.devicelist.banner.model.BannerGroup;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;

import java.util.ArrayList;
import java.util.List;

import tosee.tocoding.com.en.R;

public class BannerAdapter<T, VH extends RecyclerItemHolder<T>> extends RecyclerView.Adapter {

    private List<BannerGroup> items = new ArrayList<>();
    private Context context;
    private LayoutInflater inflater;
    /**
     * Handed to each holder when the holder is created, so setOnAdClickListener must run before
     * the first layout; holders already built keep the earlier value.
     */
    private OnAdClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindItem((RecyclerItemHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    public BannerAdapter(Context context, List<BannerGroup> dataList) {
        this.context = context;
        if (dataList != null)
            this.items.addAll(dataList);
        inflater = LayoutInflater.from(this.context);
    }


    public RecyclerItemHolder createItemHolder(ViewGroup parent, int viewType) {
        // View types 2, 4 and 5 select the single, multiple and flip holders; any other value
        // yields no holder.
        if (viewType == 2) {
            View view = inflater.inflate(R.layout.bottom_sheet_single_banner, parent, false);
            return new SingleBannerHolder(view, listener);
        } else if (viewType == 4) {
            View view = inflater.inflate(R.layout.bottom_sheet_multiple_banner, parent, false);
            return new MultipleBannerHolder(view, listener);
        } else if (viewType == 5) {
            View view = inflater.inflate(R.layout.bottom_sheet_flip_banner, parent, false);
            return new FlipBannerHolder(view, listener);
        } else {
            return null;
        }
    }


    @SuppressWarnings("unchecked")
    public void onBindItem(RecyclerItemHolder holder, int position) {
        holder.bindData(position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(final int position) {
        if(items.size()!=0){
            // The type is the group's show model, e.g. a group built from ads whose first show
            // model is 4 gets the multiple-banner holder.
            return items.get(position).getShowModel2();
        } else {
            return 0;
        }
    }

    public void setOnAdClickListener(OnAdClickListener listener){
        this.listener = listener;
    }

    public interface OnAdClickListener {
        void onAdClick(GetBootStrapAdvertResult.AdsBean info);
    }

    public void clearItems(){
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<BannerGroup> dataList) {
        // dataList must not be null here, unlike in the constructor, which skips a null list.
        items.addAll(dataList);
        notifyDataSetChanged();
    }
}
