/*
 * Offers a static init entry point that ignores its arguments and does nothing.
 */
package com.arcsoft.privarex.push;

import android.content.Context;

public class PushHelper {

    public static void init(Context context, String notificationUrl, byte metaChoice){
        // do nothing
    }

}
