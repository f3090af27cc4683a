/*
 * Encodes strings for transport. gzipBase64 compresses text and Base64-encodes the result.
 * desEncryptHex encrypts text with DES under a fixed built-in key and returns the ciphertext as
 * lowercase hex. Both paths turn strings into bytes with the platform default charset.
 */
package com.v2.clsdk.core.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密
 */
public class Encryptor {
    /**
     * Only the first 8 of these bytes become the key; see buildDesKey.
     */
    private static byte[] desKeyBytes = "DES_KEY_PLACEHOLDER".getBytes();

    public Encryptor() {
    }

    public static String gzipBase64(String src) {
        if (TextUtils.isEmpty(src)) {
            // Null or empty input gives null, and so does any exception thrown below.
            return null;
        } else {
            try {
                ByteArrayOutputStream bout = new ByteArrayOutputStream();
                GZIPOutputStream gzipStr = new GZIPOutputStream(bout);
                gzipStr.write(src.getBytes());
                // Closing the GZIP stream writes out the remaining compressed data and the
                // trailer, so toByteArray must come after it.
                gzipStr.close();
                byte[] retBuf = bout.toByteArray();
                bout.flush();
                bout.close();
                // Flag 0 is Base64.DEFAULT, which breaks the output into lines separated by
                // newlines.
                String retValue = Base64.encodeToString(retBuf, 0, retBuf.length, 0);
                return retValue;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }
    }

    @SuppressLint("TrulyRandom")
    public static String desEncryptHex(String plainText) throws Exception {
        Key key = buildDesKey(desKeyBytes);
        Cipher cipher = Cipher.getInstance("DES");
        // Mode 1 is Cipher.ENCRYPT_MODE. Exceptions from the cipher propagate to the caller.
        cipher.init(1, key);
        byte[] cipherText = cipher.doFinal(plainText.getBytes());
        return HexUtils.toHex(cipherText);
    }

    private static Key buildDesKey(byte[] keyBuf) {
        int defaultLen = 8;
        int iLen = defaultLen;
        byte[] workBuf = new byte[defaultLen];

        // Copies at most 8 bytes and pads a shorter key with zeros. For example, a 3-byte key
        // gives those 3 bytes followed by 5 zero bytes.
        for(int indx = 0; indx < keyBuf.length && indx < iLen; ++indx) {
            workBuf[indx] = keyBuf[indx];
        }

        Key key = new SecretKeySpec(workBuf, "DES");
        return key;
    }
}
