package com.arcsoft.ads;

/**
 * Stand-in for the third-party ad SDK's listener (the SDK is not served by any registry).
 */
public interface AdListener {
    void onAdShow();

    void onAdError(int code);

    void onAdClose();

    void onAdClick();
}
