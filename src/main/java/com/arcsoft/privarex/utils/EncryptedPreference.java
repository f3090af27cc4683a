/*
 * Wraps one SharedPreferences file so that every value is stored as the Base64 text of its AES
 * cipher text, under a key derived from the package name and the file name. Every put method turns
 * the value into a string, encrypts it and stages it on one shared editor; nothing is written
 * until commitChanges or commit. Getters decrypt and parse the value, and fall back to the default
 * whenever it is missing, cannot be decrypted or does not parse.
 */
package com.arcsoft.privarex.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * A named preference file whose values are stored AES-encrypted, with chained put calls that land
 * on commitChanges().
 */
public class EncryptedPreference {

    private final SharedPreferences preferences;
    /**
     * One editor serves the object's whole life, so changes staged by separate chains accumulate
     * until the next commit.
     */
    private final SharedPreferences.Editor editor;
    private final SecretKeySpec key;

    private EncryptedPreference(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = preferences.edit();
        try {
            // The key is the first 16 bytes of SHA-256 over "<package>/<name>". The same file name
            // therefore gives the same key on every open, and values stored under another file
            // name do not decrypt with it.
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((context.getPackageName() + "/" + name).getBytes(StandardCharsets.UTF_8));
            key = new SecretKeySpec(digest, 0, 16, "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static EncryptedPreference open(Context context, String name) {
        return new EncryptedPreference(context, name);
    }

    private String encrypt(String value) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return Base64.encodeToString(cipher.doFinal(value.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String read(String name) {
        String stored = preferences.getString(name, null);
        if (stored == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            return new String(cipher.doFinal(Base64.decode(stored, Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            // Any failure, such as a value written without this class or under another key, reads
            // as missing.
            return null;
        }
    }

    public EncryptedPreference putString(String name, String value) {
        if (value == null) {
            // A null value removes the entry instead of storing it.
            editor.remove(name);
        } else {
            editor.putString(name, encrypt(value));
        }
        return this;
    }

    public EncryptedPreference putBoolean(String name, boolean value) {
        // Booleans and numbers are stored as their text, for example 42 as "42", and parsed back
        // by the matching getter.
        return putString(name, String.valueOf(value));
    }

    public EncryptedPreference putInt(String name, int value) {
        return putString(name, String.valueOf(value));
    }

    public EncryptedPreference putLong(String name, long value) {
        return putString(name, String.valueOf(value));
    }

    public EncryptedPreference putObject(String name, Object value) {
        // A null object removes the entry; otherwise its Gson JSON is stored.
        return putString(name, value == null ? null : new Gson().toJson(value));
    }

    public EncryptedPreference remove(String name) {
        editor.remove(name);
        return this;
    }

    public boolean commitChanges() {
        return editor.commit();
    }

    public boolean commit() {
        return commitChanges();
    }

    public String getString(String name, String defValue) {
        String value = read(name);
        return value == null ? defValue : value;
    }

    public boolean getBoolean(String name, boolean defValue) {
        String value = read(name);
        // Any text other than "true" (case ignored) reads as false, not as the default.
        return value == null ? defValue : Boolean.parseBoolean(value);
    }

    public int getInt(String name, int defValue) {
        String value = read(name);
        try {
            return value == null ? defValue : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            // Text that is not an int, such as a value saved with putLong beyond the int range,
            // returns the default.
            return defValue;
        }
    }

    public long getLong(String name, long defValue) {
        String value = read(name);
        try {
            return value == null ? defValue : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return defValue;
        }
    }

    public <T> T getObject(String name, Class<T> type) {
        String value = read(name);
        try {
            // Unlike the other getters, this returns null rather than a default when the value is
            // missing or cannot be read as type.
            return value == null ? null : new Gson().fromJson(value, type);
        } catch (RuntimeException e) {
            return null;
        }
    }
}
