/*
 * Shows a four-column grid of service entries from the app's mine page configuration, picked by
 * the ".ContentType" argument. getCurrentEvents reads the argument and pulls either the
 * "ThirdService" or the "SmartVideoBox" cluster list. It wraps each entry in a ClusterItem, sorts
 * them and creates the adapter, which setupRecyclerView then attaches to the grid. Tapping an
 * entry that has a link opens the intent built by WebIntentFactory.
 */
package com.arcsoft.closeli.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.privarex.dhmain2.data.model.ClusterItem;
import com.arcsoft.privarex.dhmain2.config.AppConfigManager;
import com.arcsoft.privarex.utils.SystemUtils;
import com.arcsoft.closeli.utils.WebIntentFactory;
import com.squareup.picasso.Picasso;
import com.v2.clhttpclient.api.model.ListByLocaleInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tosee.tocoding.com.en.R;

public class PersonMoreContentFragment extends BaseFragment{
    private final String tag = "PersonMoreContentFragment";
    private ServiceAdapter adapter;
    private List<ClusterItem> services = new ArrayList<ClusterItem>();
    /**
     * Stays -1 until read from the arguments; only 1003 and 1004 select a list.
     */
    private int contentType = -1;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.person_more_services, null);
        // getCurrentEvents must run first, since it creates the adapter that setupRecyclerView
        // attaches.
        getCurrentEvents();
        setupRecyclerView(mView);
        return mView;
    }

    private void getCurrentEvents() {
        List<ListByLocaleInfo.Cluster> tmpServices = null;
        // getArguments must not be null here; a missing key gives -1, which matches neither list.
        contentType = getArguments().getInt(".ContentType", -1);
        // With no page info or data, or with any other content type, tmpServices stays null and
        // the grid is empty, though the adapter is still created.
        if (AppConfigManager.getInstance().getMinePageInfo() != null
                && AppConfigManager.getInstance().getMinePageInfo().getData() != null) {
            if (contentType == 1003){
                tmpServices = (List) AppConfigManager.getInstance().getMinePageInfo().getData().get("ThirdService");
            }else if (contentType == 1004){
                tmpServices = (List) AppConfigManager.getInstance().getMinePageInfo().getData().get("SmartVideoBox");
            }
        }
        if (tmpServices != null) {
            for (ListByLocaleInfo.Cluster item : tmpServices) {
                ClusterItem tem = new ClusterItem(item);
                services.add(tem);
            }
            // Sorted by ClusterItem's own ordering, since Collections.sort needs Comparable
            // elements.
            Collections.sort(services);
        }
        adapter = new ServiceAdapter();
    }

    private void setupRecyclerView(View v) {
        RecyclerView mRv = v.findViewById(R.id.rv_device);
        mRv.setLayoutManager(new GridLayoutManager(activity, 4));
        mRv.setAdapter(adapter);
    }

    class ServiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public ServiceAdapter() {
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindService((ServiceViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateViewHolder(parent, viewType);
        }

        public ServiceViewHolder inflateViewHolder(ViewGroup parent, int viewType) {
            View rootView = LayoutInflater.from(activity).inflate(R.layout.more_services_item_layout,null);
            ServiceViewHolder viewHolder = new ServiceViewHolder(rootView);
            return viewHolder;
        }

        public void bindService(ServiceViewHolder viewHolder, int position) {
            final ClusterItem item = services.get(position);

            viewHolder.titleView.setText(item.getMessage());
            // With a logo URL the icon loads through Picasso with a placeholder; without one, the
            // item's getPosition() value is used as the drawable resource id.
            if (null != item.getLogoUrl())
                Picasso.get().load(item.getLogoUrl()).placeholder(R.drawable.person_body_item_default_icon).into(viewHolder.iconView);
            else
                viewHolder.iconView.setImageResource(item.getPosition());
            // Entries with a null or empty link get no click listener.
            if (!TextUtils.isEmpty(item.getLinkUrl())){
                viewHolder.itemView.setOnClickListener(l -> {
                    // Returns early when SystemUtils.isDoubleClick reports a repeated tap.
                    if (SystemUtils.isDoubleClick()) {
                        return;
                    }
                    Intent intent = WebIntentFactory.createMineIntent(getActivity(), item);
                    // createMineIntent can return null, and then nothing is started.
                    if (intent != null) {
                        PersonMoreContentFragment.this.startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return services.size();
        }

        class ServiceViewHolder  extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView titleView;

            ServiceViewHolder(View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.item_icon);
                titleView = itemView.findViewById(R.id.item_title);
            }
        }
    }
}
