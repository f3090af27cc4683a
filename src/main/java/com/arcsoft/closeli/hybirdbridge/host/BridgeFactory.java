/*
 * Creates bridge hosts: every BridgeType, ReactNative included, yields a WebFragment built from
 * the given context and fragment manager.
 */
package com.arcsoft.closeli.hybirdbridge.host;

import android.content.Context;
import android.support.v4.app.FragmentManager;

public class BridgeFactory {
    public enum BridgeType {
        Web,
        ReactNative,
    }

    /**
     * 创建一个桥
     */
    public static WebFragmentContract createBridge(Context context, FragmentManager manager,
                                                   BridgeType options) {
        return new WebFragment(context, manager);
    }

}
