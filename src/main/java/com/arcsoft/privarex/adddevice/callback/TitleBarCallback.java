/*
 * Interface that receives a back action and a script string to pass on.
 */
package com.arcsoft.privarex.adddevice.callback;

public interface TitleBarCallback
{
    void onBack();

    void onJsCall(String script);
}
