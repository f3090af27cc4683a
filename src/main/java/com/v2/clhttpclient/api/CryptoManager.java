/*
 * Lazily creates one shared CryptoManager whose methods pass their arguments unchanged to a single
 * CoreServiceBaseAPI instance and return its result. Callers supply the key or identifier with
 * each call.
 */
package com.v2.clhttpclient.api;

import com.v2.core.CoreServiceBaseAPI;

public class CryptoManager {

    private CoreServiceBaseAPI coreApi = new CoreServiceBaseAPI();

    /**
     * Volatile for the double-checked locking in getInstance.
     */
    private volatile static CryptoManager instance;

    public static CryptoManager getInstance(){

        if (instance == null){
            synchronized (CryptoManager.class){
                if (instance == null){

                    instance = new CryptoManager();
                }
            }
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain an instance.
     */
    private CryptoManager(){

    }

    public String getCoreKey()
    {
        return coreApi.b();
    }

    public String decrypt(String key, String text)
    {
        return coreApi.b(key, text);
    }

    public String encrypt(String key, String text)
    {
        return coreApi.c(key, text);
    }

    public String encryptBody(String identifier, String body)
    {
        return coreApi.a(identifier, body);
    }
}
