/*
 * Shows a transparent web view that POSTs to a URL passed in the intent, then waits for a custom
 * bridge message whose "activity" is "goBuyServiceTrial", at which point it opens a web intent for
 * the passed source and closes itself.
 */
package com.arcsoft.closeli.purchase;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.arcsoft.closeli.h5.webview.JSCLBridgeWebView;
import com.arcsoft.closeli.utils.AdvertJumpUtil;

import org.json.JSONObject;

import tosee.tocoding.com.en.R;

public class FreePurchaseAcivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jsbridge_activity_h5_free_purchase);
		
		// The source is kept as a final local so the handler below can use it later.
		final String src = getIntent().getStringExtra(".src");
		final String url = getIntent().getStringExtra("..url");
		String postData = getIntent().getStringExtra("..WebViewPostData");
		JSCLBridgeWebView wv = (JSCLBridgeWebView)findViewById(R.id.js_webview_bwv_content);
        wv.setBackgroundColor(0); // 设置背景色
        wv.getBackground().setAlpha(0); // 设置填充透明度 范围：0-255
		// A missing or empty body is replaced with a query built from a null JSON object, so
		// postUrl always gets bytes.
		if(TextUtils.isEmpty(postData)) {
			postData = com.privarex.cljsbridge.protocol.BridgeJson.buildQuery((JSONObject) null);
		}
		wv.postUrl(url, postData.getBytes());
		
		wv.setDefaultHandler(new com.arcsoft.closeli.h5.webview.BridgeMessageHandler(wv) {
			@Override
			public boolean setPageTitle(String method) {
				return false;
			}
			
			@Override
			public boolean handleCustomMessage(JSONObject params, com.privarex.cljsbridge.BridgeCallback cb) {
				// optString yields an empty string for a missing key, so the check does not throw,
				// and the match ignores case.
				if(params.optString("activity").equalsIgnoreCase("goBuyServiceTrial")) {
					startActivity(AdvertJumpUtil.buildWebIntent(FreePurchaseAcivity.this, src, 0));
					// Finishing stops back navigation from returning to this page.
					finish();
				}
				return false;
			}
		});
		
	}

}
