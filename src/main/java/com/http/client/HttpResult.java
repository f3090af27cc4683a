/*
 * Carries one request's outcome from CLHttpClient to its caller. sdkCode is -1 until a response
 * arrives and 0 after, code is the HTTP status, and message is the raw response body.
 */
package com.http.client;

public class HttpResult {

    /**
     * -1 means no response was received: the request could not be built, or the call failed.
     */
    int sdkCode = -1;

    int code;

    String message;

    public HttpResult() {

    }

    public int getSdkCode() {
        return sdkCode;
    }

    public void setSdkCode(int sdkCode) {
        this.sdkCode = sdkCode;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return String.format("[sdkCode=[%s], code=%d, message=%s]", sdkCode, code, message);
    }
}
