/*
 * Delivers one asynchronous result; the manager passes null on failure.
 */
package com.v2.clsdk.apdevice;

public interface ResultCallback<T> {

    void onResult(T t);
}
