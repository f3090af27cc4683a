/*
 * Two callback contracts for the device list: one a row holder calls when a row's button is
 * pressed, and one that answers yes or no for a device source id.
 */
package com.arcsoft.closeli.dhmain2.devicelist;

import android.view.View;

/**
 * Callbacks the device list fragment hands to its row holders.
 */
public class DeviceListCallbacks {

    /**
     * A button of a row was pressed: the view, the row's data and what the button asks for.
     */
    public interface ItemActionCallback<A, T> {
        boolean onItemAction(View view, T data, A action);
    }

    /**
     * Answers a yes/no question about a device source id.
     */
    public interface StringPredicate {
        boolean matches(String value);
    }
}
