/*
 * Value consumer that is also told of login success and cancellation.
 */
package com.arcsoft.closeli.login;

import com.arcsoft.privarex.ValueConsumer;

public interface LoginListener<T> extends ValueConsumer<T> {
    void onLoginSuccess();
    void onLoginCancelled();
}
