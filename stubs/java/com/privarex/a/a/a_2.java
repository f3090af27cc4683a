package com.privarex.a.a;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

// Stands in for the WeChat pay callback activity (WeChat pay is not served by any registry); the
// obfuscated name is kept because the app's WXPayEntryActivity extends it. WeChat is not on this
// host, so when started it reports "not paid" (user cancelled) to PurchaseHelper and finishes.
public class a_2 extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(".WEIXIN_PAY_ACTION");
        intent.putExtra(".WENXIN_PAY_RESULT_CODE", -2);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        finish();
    }
}
