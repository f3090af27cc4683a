package com.arcsoft.privarex.adddevice.callback;

public interface PresenterCallback
{
    void onRetry();

    void onDone(String step);
}
