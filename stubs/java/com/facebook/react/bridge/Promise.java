package com.facebook.react.bridge;

// Stands in for React Native (not served by any registry): the answer to a JS call into a native
// method; with no JS side to receive it, the outcome is only stored.
public class Promise {
    private Object value;
    private String code;
    private String message;
    private Throwable throwable;

    public void resolve(Object value) {
        this.value = value;
    }

    public void reject(String code, String message) {
        reject(code, message, null);
    }

    public void reject(String code, String message, Throwable throwable) {
        this.code = code;
        this.message = message;
        this.throwable = throwable;
    }
}
