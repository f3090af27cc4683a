/*
 * Single-method generic callback that receives one value of type T.
 */
package com.arcsoft.privarex;

public interface ValueConsumer<T> {
    void accept(T t);
}
