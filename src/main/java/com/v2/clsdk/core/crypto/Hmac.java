/*
 * Computes keyed message authentication codes with javax.crypto.Mac. createMac builds and
 * initialises a Mac from an algorithm name and a key, and each Hmac instance holds one such Mac
 * for repeated doFinal calls. Text input is converted to bytes by StringCodec, and doFinalHex
 * renders the result as lowercase hex through HexUtils. The static helpers build a throwaway
 * HMAC-SHA-256 instance on every call.
 */
package com.v2.clsdk.core.crypto;

import com.v2.clsdk.core.util.HexUtils;
import com.v2.clsdk.core.codec.StringCodec;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hmac
 */
public final class Hmac {
    /**
     * A Mac keeps internal state, so one Hmac instance should not be used by several threads
     * calling doFinal at the same time.
     */
    private final Mac mac;

    public static Mac createMac(String algorithm, byte[] key) {
        // A null key is rejected up front, and both checked exceptions below are also wrapped in
        // IllegalArgumentException.
        if (key == null) {
            throw new IllegalArgumentException("Null key");
        } else {
            try {
                SecretKeySpec secretKey = new SecretKeySpec(key, algorithm);
                Mac mac = Mac.getInstance(algorithm);
                mac.init(secretKey);
                return mac;
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalArgumentException(e);
            } catch (InvalidKeyException e) {
                throw new IllegalArgumentException(e);
            }
        }
    }

    @Deprecated
    public static byte[] hmacSha256(byte[] key, byte[] data) {
        return (new Hmac(HmacAlgorithm.HMAC_SHA_256, key)).doFinal(data);
    }

    @Deprecated
    public static byte[] hmacSha256Text(String key, String data) {
        return (new Hmac(HmacAlgorithm.HMAC_SHA_256, key)).doFinalText(data);
    }

    @Deprecated
    public static String hmacSha256Hex(byte[] key, byte[] data) {
        return (new Hmac(HmacAlgorithm.HMAC_SHA_256, key)).doFinalHex(data);
    }

    @Deprecated
    public Hmac() {
        this(null);
    }

    private Hmac(Mac mac) {
        this.mac = mac;
    }

    public Hmac(String algorithm, byte[] key) {
        this(createMac(algorithm, key));
    }

    public Hmac(HmacAlgorithm algorithm, String key) {
        this(algorithm.getAlgorithm(), StringCodec.toBytes(key));
    }

    public Hmac(HmacAlgorithm algorithm, byte[] key) {
        this(algorithm.getAlgorithm(), key);
    }

    public byte[] doFinal(byte[] data) {
        // Mac.doFinal resets the Mac to its initialised state, so the same instance can compute
        // the next code with the same key.
        return this.mac.doFinal(data);
    }

    public String doFinalHex(byte[] data) {
        return HexUtils.toHex(this.doFinal(data));
    }

    public byte[] doFinalText(String input) {
        return this.mac.doFinal(StringCodec.toBytes(input));
    }
}
