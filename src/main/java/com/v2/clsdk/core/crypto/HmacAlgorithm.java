/*
 * Lists the HMAC algorithms as constants that each carry their exact JCA name.
 */
package com.v2.clsdk.core.crypto;

/**
 * The HMAC algorithms Hmac accepts, each with its JCA name for Mac.getInstance.
 */
public enum HmacAlgorithm {
    /**
     * A new constant needs the exact JCA name, because Mac.getInstance fails on a name it does not
     * know.
     */
    HMAC_SHA_256("HmacSHA256");

    private final String algorithm;

    HmacAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getAlgorithm() {
        return algorithm;
    }
}
