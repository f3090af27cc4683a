package com.arcsoft.privarex.adddevice.callback;

public interface TitleBarCallback
{
    void onCancel();

    void onSuccess(String deviceId);
}
