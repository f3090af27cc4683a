/*
 * Turns bridge payloads into ciphertext and splits query strings into JSON. encrypt passes a
 * constant password to buildKey for a 32-byte AES key, encrypts the UTF-8 text with AES in CBC
 * mode and PKCS7 padding, and returns the ciphertext as lowercase hex. keyValueStringToJsonObject
 * lets BridgeJson move a url's query into a post body.
 */
package com.privarex.cljsbridge.protocol;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONException;
import org.json.JSONObject;

import com.v2.clsdk.core.ClSdkLog;

public class EncryptUtils {

    public static String encrypt(String stringToEncrypt) {
        return aes256Encrypt("AES_PASSWORD_PLACEHOLDER", stringToEncrypt);
    }

    /**
     * Null or empty text throws NullPointerException before any work; any failure inside the
     * cipher is only logged and returns an empty string, which is the caller's only sign of
     * failure.
     */
    private static String aes256Encrypt(String password, String stringToEncode) throws NullPointerException {
        ClSdkLog.logInfo("EncryptUtils", String.format("aes256Encrypt, stringToEncode length = [%d]", stringToEncode == null ? 0 : stringToEncode.length()));
        String resultString = "";
        if (password == null || password.length() == 0) {
            throw new NullPointerException("Please give Password");
        }
        if (stringToEncode == null || stringToEncode.length() == 0) {
            throw new NullPointerException("Please give text");
        }

        try {
            SecretKeySpec key = buildKey(password);

            byte[] clearTextBytes = stringToEncode.getBytes("UTF8");

            IvParameterSpec iv = new IvParameterSpec(new byte[16]);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] encryptedBytes = cipher.doFinal(clearTextBytes);

            resultString = toHex(encryptedBytes);
            ClSdkLog.logInfo("EncryptUtils", String.format("aes256Encrypt, resultString = [%s]", resultString));
        } catch (Exception e) {
            ClSdkLog.logError("EncryptUtils", String.format("aes256Encrypt error, exception = [%s]", e.toString()));
        }
        return resultString;
    }

    /**
     * 创建 SecretKeySpec
     */
    private static SecretKeySpec buildKey(String password) throws UnsupportedEncodingException {
        // The key is always 32 bytes: a password of 10 UTF-8 bytes fills bytes 0 to 9 and leaves
        // the rest 0, while one of 40 bytes is cut to its first 32.
        byte[] keyBytes = new byte[32];
        Arrays.fill(keyBytes, (byte) 0x0);
        byte[] passwordBytes = password.getBytes("UTF-8");
        int length = passwordBytes.length < keyBytes.length ? passwordBytes.length : keyBytes.length;
        System.arraycopy(passwordBytes, 0, keyBytes, 0, length);
        return new SecretKeySpec(keyBytes, "AES");
    }

    /**
     * 转换格式成json对象
     */
    public static JSONObject keyValueStringToJsonObject(String keyValueString) {
        ClSdkLog.logInfo("EncryptUtils", String.format("start keyValueStringToJsonObject, keyValueString = [%s]", keyValueString));
        JSONObject jsonObject = null;
        // Null or empty input returns null rather than an empty object.
        if (!TextUtils.isEmpty(keyValueString)) {
            jsonObject = new JSONObject();
            String[] pairs = keyValueString.split("&");
            for (String str : pairs) {
                if (!TextUtils.isEmpty(str)) {
                    String[] pair = str.split("=");
                    // Only parts with exactly one "=" are kept: "a=1&b=&c=x=y&&d=2" gives a=1 and
                    // d=2, since "b=" splits to one element and "c=x=y" to three. Values are not
                    // URL-decoded, and a repeated key keeps its last value.
                    if (pair.length == 2) {
                        try {
                            jsonObject.put(pair[0], pair[1]);
                        } catch (JSONException e) {
                            // One failed put discards everything gathered so far and returns null,
                            // not a partial object.
                            jsonObject = null;
                            ClSdkLog.logError("EncryptUtils", String.format("keyValueStringToJsonObject error, exception = [%s]", e.toString()));
                            break;
                        }
                    }
                }
            }
        } else {
            ClSdkLog.logError("EncryptUtils", "keyValueStringToJsonObject error because keyValueString is null");
        }
        return jsonObject;
    }

    private static String toHex(byte[] buf) {
        StringBuilder result = new StringBuilder("");
        if (buf != null && buf.length > 0) {
            for (int i = 0; i < buf.length; i++) {
                String hex = Integer.toHexString(buf[i] & 0xFF);
                // Pads bytes below 0x10 so each byte gives two digits, e.g. 0x0a becomes "0a" not
                // "a"; the & 0xFF turns a negative byte such as -1 into "ff".
                if (hex.length() < 2) {
                    result.append(0);
                }
                result.append(hex);
            }
            return result.toString();
        } else {
            // An empty or null array gives null rather than an empty string.
            return null;
        }
    }
}
