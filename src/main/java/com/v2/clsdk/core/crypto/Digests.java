/*
 * Computes SHA-256 digests with java.security.MessageDigest, creating a fresh digest object on
 * every call so no state is shared. String input is first turned into bytes by StringCodec.
 */
package com.v2.clsdk.core.crypto;

import com.v2.clsdk.core.codec.StringCodec;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest
 */
public class Digests {
    public static MessageDigest getDigest(String algorithm) {
        try {
            return MessageDigest.getInstance(algorithm);
        } catch (NoSuchAlgorithmException e) {
            // An unknown algorithm name surfaces as an unchecked IllegalArgumentException, so
            // callers need no checked-exception handling.
            throw new IllegalArgumentException(e);
        }
    }

    public static MessageDigest getSha256Digest() {
        return getDigest("SHA-256");
    }

    public static byte[] sha256(byte[] input) {
        return getSha256Digest().digest(input);
    }

    public static byte[] sha256OfString(String input) {
        return sha256(StringCodec.toBytes(input));
    }
}
