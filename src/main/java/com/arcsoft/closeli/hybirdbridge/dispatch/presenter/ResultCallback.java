/*
 * Receives each AddResult a device-adding presenter reports back.
 */
package com.arcsoft.closeli.hybirdbridge.dispatch.presenter;

public interface ResultCallback {
    void onResult(AddResult result);
}
