/*
 * Lets the title bar act on the page and its screen without holding the web view or the activity.
 */
package com.arcsoft.closeli.h5;

/**
 * What TitleBarController asks of its page: pass a message to the page's script, or close (go
 * back natively).
 */
public interface TitleBarListener {
    void sendMessage(String message);

    void close();
}
