/*
 * Turns a string into UTF-8 bytes. The charset is named explicitly, so the bytes are the same on
 * every platform, whatever the default charset is.
 */
package com.v2.clsdk.core.codec;

import java.nio.charset.StandardCharsets;

public class StringCodec {
    /**
     * The UTF-8 bytes; null stays null (Hmac then rejects a null key).
     */
    public static byte[] toBytes(String input) {
        return input == null ? null : input.getBytes(StandardCharsets.UTF_8);
    }
}
