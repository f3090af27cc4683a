/*
 * Encrypts strings to Base64 text and back through PasswordCipher, using a fixed base string from
 * which a 16-byte key is derived on every call. A null input returns null without touching the
 * cipher, and decrypted bytes become a string in the platform default charset.
 */
package com.v2.clsdk.util;

import android.util.Base64;

import javax.crypto.SecretKey;

public class StringCipher
{
    /**
     * Both directions derive their key from this value, so changing it makes text encrypted
     * earlier undecryptable.
     */
    private static String baseKey = "CLSDKMasterString";

    public static String encrypt(String clearString)
    {
        if (clearString == null)
        {
            return null;
        }

        String result = encryptToBase64(clearString);

        return result;
    }

    public static String decrypt(String cipherText)
    {
        if (cipherText == null)
        {
            return null;
        }

        String result = decryptToString(cipherText);

        return result;
    }

    public static String decryptToString(String encrpytedData)
    {
        // The key is re-derived on each call, which costs 100 PBKDF2 iterations every time.
        SecretKey key = PasswordCipher.deriveKey(StringCipher.baseKey, 16);
        String encryptedString = encrpytedData;
        if (encryptedString == null)
        {
            return null;
        }
        // Called with the Base64 flag, PasswordCipher.encrypt Base64-decodes the input and
        // decrypts it.
        byte[] encrytedBuffer = PasswordCipher.encrypt(encryptedString, key, true);
        String result = new String(encrytedBuffer);
        return result;
    }

    public static String encryptToBase64(String clearString)
    {
        SecretKey key = PasswordCipher.deriveKey(StringCipher.baseKey, 16);
        String decryptedString = clearString;
        if (decryptedString == null)
        {
            return null;
        }
        // PasswordCipher.decrypt, with the Base64 flag, encrypts the clear text's bytes; the
        // result is then encoded as Base64 without line breaks.
        byte[] decrypteddBuffer = PasswordCipher.decrypt(decryptedString, key, true);
        String result = Base64.encodeToString(decrypteddBuffer, Base64.NO_WRAP);
        return result;
    }

    /**
     * Reads two hex digits per byte, in either case, and ignores a trailing odd character. "0aFF"
     * gives {0x0A, -1}, because 255 narrows to -1. Non-hex digits throw NumberFormatException.
     */
    public static byte[] hexToBytes(String hexString)
    {
        int len = hexString.length() / 2;
        byte[] bytes = new byte[len];
        int begin;
        String hexByte;
        for (int i = 0; i < len; i++)
        {
            begin = i * 2;
            hexByte = hexString.substring(begin, begin + 2);
            bytes[i] = (Integer.valueOf(hexByte, 16)).byteValue();
        }
        return bytes;
    }
}
