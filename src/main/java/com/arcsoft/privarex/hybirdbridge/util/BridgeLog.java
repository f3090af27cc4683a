/*
 * Writes bridge messages to the app Logger at info level under the tag "HyBird".
 */
package com.arcsoft.privarex.hybirdbridge.util;

import com.arcsoft.privarex.Logger;

public class BridgeLog {
    public static void log(String message) {
        Logger.info("HyBird", message);
    }

}
