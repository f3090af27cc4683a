/*
 * Shows a progress indicator, asks the cloud API for this bundle's info, and hides the indicator
 * when the answer arrives. If the answer holds a mall URL, the URL is stored as the "..url" web
 * argument and the page loads. A null result or an empty URL shows the mine_shop_empty layout
 * instead.
 */
package com.arcsoft.privarex.dhmain2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;

import com.arcsoft.privarex.CloudApiManager;
import com.arcsoft.closeli.h5.DHWebActivity;
import com.arcsoft.privarex.utils.SystemUtils;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.v2.clhttpclient.api.model.GetBundleIdInfoResult;

import tosee.tocoding.com.en.R;

public class MineShopWebActivity extends DHWebActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        SystemUtils.showConnectingProgress(this);
        CloudApiManager.getInstance().getBundleIdInfo("YOUR_BUNDLE_ID", new ResultCallback<GetBundleIdInfoResult>()
        {
            @Override
            public void onResult(GetBundleIdInfoResult result)
            {
                SystemUtils.hideProgress();
                if (result == null || TextUtils.isEmpty(result.getMallUrl()))
                {
                    View emptyView = LayoutInflater.from(MineShopWebActivity.this).inflate(R.layout.mine_shop_empty, null, false);
                    setCustomView(emptyView);

                } else
                {
                    // When there are no web arguments, loadWebUrl still runs, but the mall URL is
                    // not stored for it.
                    if (getWebArguments() != null)
                    {
                        getWebArguments().putString("..url", result.getMallUrl());
                    }
                    loadWebUrl();
                }
            }
        });
    }
}
