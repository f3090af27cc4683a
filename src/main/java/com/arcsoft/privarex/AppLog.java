/*
 * Adds only d, which passes tag and message straight to Logger's debug without changing them.
 */
package com.arcsoft.privarex;

/**
 * The app's log: Logger's calls under another name, and the short form d for debug.
 */
public class AppLog extends Logger {

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }
}
