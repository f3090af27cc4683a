/*
 * Single-method callback through which each request hands over its typed result.
 */
package com.v2.clhttpclient.api.request;

/**
 * 结果回调接口<p>
 */
public interface ResultCallback<T extends Object> {

    public void onResult(T result);
}
