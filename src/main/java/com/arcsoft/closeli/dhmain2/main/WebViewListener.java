/*
 * Callbacks for reporting a result, menu taps and whether the menu is open.
 */
package com.arcsoft.closeli.dhmain2.main;

public interface WebViewListener {
    public void onResult(boolean result);
    public void onMenuClick();
    public boolean isMenuOpen();
}
