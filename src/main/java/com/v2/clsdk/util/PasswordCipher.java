/*
 * Derives AES keys with PBKDF2WithHmacSHA1 using 100 iterations and a fixed 32-byte salt. It then
 * runs AES/CBC/PKCS7PADDING with a fixed 16-byte IV over input that is either Base64 text or hex
 * text. Every checked crypto failure is rethrown unchecked, so callers need no try blocks.
 */
package com.v2.clsdk.util;

import android.util.Base64;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class PasswordCipher
{
    private static final int[] highBitMasks = new int[] { 0x80000000, 0x800000, 0x8000, 0x80 };

    private static final int[] shiftsA = new int[] { 0, 40, 48, 56 };

    private static final int[] shiftsB = new int[] { 0, 8, 16, 24 };

    private static final int[] shiftsC = new int[] { 0, 24, 16, 8 };

    private static final int[] lowBitMasks = new int[] { 0xffffffff, 0xffffff, 0xffff, 0xff };

    public static SecretKey deriveKey(String startPoint, int keySizeBytes)
    {
        // The key length is given in bits, so keySizeBytes 16 gives a 128-bit key. Because the
        // salt and the iteration count are fixed, the same startPoint always yields the same key,
        // which lets StringCipher re-derive it on each call.
        PBEKeySpec spec = new PBEKeySpec(startPoint.toCharArray(), defaultSalt(), 100, keySizeBytes * 8);
        try
        {
            SecretKeyFactory f = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            byte[] key = f.generateSecret(spec).getEncoded();
            SecretKeySpec result = new SecretKeySpec(key, "AES");
            return result;
        }
        catch (Exception ex)
        {
            throw new RuntimeException("Deal with exceptions properly!", ex);
        }
    }

    private static byte[] defaultSalt()
    {
        // Returns a new 32-byte array on every call, so the salt is identical each time.
        byte[] result = new byte[32];
        return result;
    }

    private static byte[] crypt(String clear, SecretKey key, boolean isReverse, boolean isBase64)
    {
        try
        {
            Cipher c = Cipher.getInstance("AES/CBC/PKCS7PADDING");
            // isReverse selects decryption. In Base64 mode, decryption Base64-decodes its input
            // while encryption uses the string's default-charset bytes. In the other mode the
            // input is parsed as hex in both directions.
            int mode = isReverse ? Cipher.DECRYPT_MODE : Cipher.ENCRYPT_MODE;
            c.init(mode, key, new IvParameterSpec(new byte[16]));
            if (isBase64)
            {
                return isReverse ? c.doFinal(Base64.decode(clear, Base64.DEFAULT)) : c.doFinal(clear.getBytes());
            }
            else
            {
                return c.doFinal(StringCipher.hexToBytes(clear));
            }
        }
        catch (GeneralSecurityException ex)
        {
            // Only GeneralSecurityException is wrapped; an IllegalArgumentException from malformed
            // Base64 passes through unwrapped.
            throw new RuntimeException("This is unconceivable!", ex);
        }
    }

    // Runs the cipher in decryption mode
    public static byte[] encrypt(String clear, SecretKey key, boolean isBase64)
    {
        // StringCipher.decryptToString uses this method to turn Base64 ciphertext back into clear
        // bytes.
        byte[] cipher = crypt(clear, key, true, isBase64);
        return cipher;
    }

    // Runs the cipher in encryption mode
    public static byte[] decrypt(String cipher, SecretKey key, boolean isBase64)
    {
        // StringCipher.encryptToBase64 uses this method to encrypt the clear text's bytes before
        // Base64-encoding them.
        byte[] clear = crypt(cipher, key, false, isBase64);
        return clear;
    }
}
