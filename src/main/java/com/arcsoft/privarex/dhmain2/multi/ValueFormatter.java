/*
 * Single-method contract that turns a value of type T into a String.
 */
package com.arcsoft.privarex.dhmain2.multi;

public interface ValueFormatter<T> {
    String format(T value);
}
