/*
 * Encrypts and decrypts strings with AES/CBC/PKCS5Padding, taking both the key and the IV from
 * strings, and wraps Base64 encoding with NO_WRAP so no line breaks appear. String-to-byte
 * conversion uses the platform default charset in both directions, so both ends must agree on it.
 * The IV string must encode to exactly 16 bytes or cipher.init throws.
 */
package com.v2.clsdk.util;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher
{
    public static byte[] encrypt(String clearText, String passwd, String iv) throws Exception
    {
        SecretKeySpec skeySpec = createKey(passwd);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
        return cipher.doFinal(clearText.getBytes());
    }

    public static String decrypt(byte[] encryptedData, String passwd, String iv) throws Exception
    {
        SecretKeySpec skeySpec = createKey(passwd);
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, new IvParameterSpec(iv.getBytes()));
        byte[] decrypted = cipher.doFinal(encryptedData);
        return new String(decrypted);
    }

    /**
     * Copies at most the first 16 bytes of the key string into a 16-byte array, so the key is
     * always AES-128. Shorter keys are padded with zero bytes and longer ones are cut off, e.g. a
     * 20-byte string keeps its first 16 bytes.
     */
    public static SecretKeySpec createKey(String keyString) throws Exception
    {
        byte[] bsKey = keyString.getBytes();
        byte[] key = new byte[16];
        int keyLength = key.length;
        if (bsKey.length <= keyLength)
        {
            keyLength = bsKey.length;
        }
        for (int i = 0; i < keyLength; ++i)
        {
            key[i] = bsKey[i];
        }
        SecretKeySpec skeySpec = new SecretKeySpec(key, "AES");
        return skeySpec;
    }

    public static byte[] base64Encode(byte[] buffer)
    {
        return Base64.encode(buffer, Base64.NO_WRAP);
    }

    public static byte[] base64Decode(String base64String) throws Exception
    {
        return Base64.decode(base64String, Base64.NO_WRAP);
    }
}
