/*
 * Contract for a content host: show messages, report a channel's online change, return its
 * fragment.
 */
package com.arcsoft.privarex.dhmain2;

import com.arcsoft.closeli.account.BaseFragment;

public interface ContentHost {

    void showMessage(String message);

    void onDeviceChanged(String srcId, String channelId, boolean online);

    BaseFragment getFragment();
}
