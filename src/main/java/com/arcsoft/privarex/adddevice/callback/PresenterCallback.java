/*
 * Interface through which a presenter asks for location, or passes a message string on to the web
 * side.
 */
package com.arcsoft.privarex.adddevice.callback;

public interface PresenterCallback
{
    void onRequestLocation();

    void onSendToWeb(String message);
}
