/*
 * Shows the AP device list by adding ApDeviceListFragment to the activity's content view on first
 * creation.
 */
package com.arcsoft.closeli.aplink;

import com.arcsoft.privarex.aplink.ApDeviceListFragment;
import android.os.Bundle;

import com.arcsoft.privarex.utils.BaseActivity2;

public class APDeviceListActivity extends BaseActivity2{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity keeps the fragment restored with it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content,
                    new ApDeviceListFragment()).commit();
        }
    }
}
