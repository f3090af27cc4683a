/*
 * Checked exception that carries only a message string.
 */
package com.v2.clsdk.core.util;

public class SdkException extends Exception {
    public SdkException(String message) {
        super(message);
    }
}
