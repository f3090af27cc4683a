/*
 * Screen that lists selectable countries in a RecyclerView, each row showing a name and a
 * plus-prefixed dialing code. Rows come straight from CountryManager's shared list. Tapping a row
 * makes it CountryManager's selected country, saves its mark under .selectCountry in the
 * GeneralInfo encrypted preferences, and pops the back stack. The back arrow also pops the back
 * stack but changes nothing.
 */
package com.arcsoft.closeli.login.session;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.arcsoft.closeli.login.country.CountryEntry;
import com.arcsoft.closeli.account.BaseFragment;
import com.arcsoft.privarex.utils.DisplayUtils;
import com.arcsoft.privarex.utils.EncryptedPreference;

import java.util.ArrayList;

import tosee.tocoding.com.en.R;

public class CountryListFragment extends BaseFragment {

    private ImageView backButton;

    private RecyclerView countryList;

    /**
     * Factory that returns a new instance carrying an empty arguments bundle.
     */
    public static CountryListFragment getCurrentEvents() {
        Bundle args = new Bundle();
        CountryListFragment fragment = new CountryListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_country, container, false);
        initViews(root);
        return root;
    }

    private void initViews(View root) {
        // Pads the parent down by the status bar height so the header is not drawn beneath the
        // status bar.
        root.findViewById(R.id.layParent).setPadding(0, DisplayUtils.getStatusBarHeight((Context) getActivity()), 0, 0);
        backButton = (ImageView) root.findViewById(R.id.iv_back);
        backButton.setOnClickListener(new View.OnClickListener() {
            // Popping returns to the previous fragment and leaves the current selection unchanged.
            @Override
            public void onClick(View v) {
                ((FragmentActivity) activity).getSupportFragmentManager().popBackStack();
            }
        });
        countryList = (RecyclerView) root.findViewById(R.id.rv_country_list);
        // Tells RecyclerView that item changes never alter its own size, so it can skip some
        // layout passes.
        countryList.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(activity);
        countryList.setLayoutManager(layoutManager);
        // The adapter keeps a reference to CountryManager's own list rather than a copy, so later
        // changes to that list are the rows this adapter reads.
        countryList.setAdapter(new CountryAdapter(CountryManager.getInstance().getCountries()));
        countryList.addItemDecoration(new SpacingDecoration());
    }

    /**
     * Adds a gap of divider_medium pixels below every item; set overwrites whatever the super call
     * put into outRect.
     */
    class SpacingDecoration extends RecyclerView.ItemDecoration {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(0, 0, 0, getResources().getDimensionPixelSize(R.dimen.divider_medium));
        }
    }

    /**
     * Casting every holder to CountryViewHolder in onBindViewHolder is sound because
     * onCreateViewHolder only ever creates that type.
     */
    public class CountryAdapter extends RecyclerView.Adapter {

        private ArrayList<CountryEntry> countries;

        CountryAdapter(ArrayList<CountryEntry> countries) {
            this.countries = countries;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((CountryViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public CountryViewHolder inflateHolder(ViewGroup parent, int viewType) {
            View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_support_country, parent, false);
            return new CountryViewHolder(root);
        }

        public void bindHolder(final CountryViewHolder holder, final int position) {
            holder.nationalName.setText(countries.get(position).getName());
            // The code is shown with a leading plus, e.g. code 61 becomes "+61".
            holder.nationalCode.setText(String.format("+%s", String.valueOf(countries.get(position).getCodeNumber())));
            holder.itemRoot.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click reads the holder's current adapter position rather than the
                    // captured position, so it picks the row's item even if rows shifted after
                    // binding.
                    CountryEntry country = countries.get(holder.getAdapterPosition());
                    CountryManager.getInstance().setSelectedCountry(country);
                    // The mark is written to preferences before the screen closes, so the stored
                    // choice matches the in-memory selection.
                    EncryptedPreference.open(activity,"GeneralInfo").putString(".selectCountry", country.getMark()).commitChanges();
                    ((FragmentActivity) activity).getSupportFragmentManager().popBackStack();
                }
            });
        }

        @Override
        public int getItemCount() {
            return countries.size();
        }

        /**
         * Holds the row root, which receives clicks, and the two text views, looked up once when
         * the holder is created.
         */
        public class CountryViewHolder extends RecyclerView.ViewHolder {
            public View itemRoot;
            public TextView nationalName;
            public TextView nationalCode;

            public CountryViewHolder(View itemView) {
                super(itemView);
                this.itemRoot = itemView.findViewById(R.id.cl_root);
                this.nationalName = (TextView) itemView.findViewById(R.id.tv_national_name);
                this.nationalCode = (TextView) itemView.findViewById(R.id.tv_national_code);
            }
        }
    }

}
