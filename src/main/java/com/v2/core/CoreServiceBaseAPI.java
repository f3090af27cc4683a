package com.v2.core;

/**
 * Java owner of one native core-service object, referenced by cPtr.
 */
public class CoreServiceBaseAPI {

    /**
     * True only when this instance must free the native object itself.
     */
    protected transient boolean memoryOwn;
    private transient long cPtr;

    protected CoreServiceBaseAPI(long cPtr, boolean cMemoryOwn) {
        memoryOwn = cMemoryOwn;
        this.cPtr = cPtr;
    }

    @Override
    protected void finalize() {
        delete();
    }

    /**
     * Synchronized and idempotent: the flag and the handle are cleared, so a second call, or a
     * later finalize, never frees twice.
     */
    public synchronized void delete() {
        if (cPtr != 0) {
            if (memoryOwn) {
                memoryOwn = false;
                BaseAPIModuleJNI.delete_CoreServiceBaseAPI(cPtr);
            }
            // The handle is cleared even when this instance does not own the memory, so later
            // calls pass 0 to native code.
            cPtr = 0;
        }
    }

    /**
     * Objects created here own their native object and free it on delete or finalize.
     */
    public CoreServiceBaseAPI() {
        this(BaseAPIModuleJNI.new_CoreServiceBaseAPI(), true);
    }

    public String getSdkVersion() {
        return BaseAPIModuleJNI.CoreServiceBaseAPI_GetSdkVersion(cPtr, this);
    }

    public String encryptWithDES(String src, String key) {
        return BaseAPIModuleJNI.CoreServiceBaseAPI_EncryptWithDES(cPtr, this, src, key);
    }

    public String signatureWithMD5(String src, String key) {
        return BaseAPIModuleJNI.CoreServiceBaseAPI_SignatureWithMD5(cPtr, this, src, key);
    }

    public String signatureWithMD5V1(String src, String key) {
        return BaseAPIModuleJNI.CoreServiceBaseAPI_SignatureWithMD5V1(cPtr, this, src, key);
    }

    /**
     * Encrypts body with the key named by identifier; CryptoManager.encryptBody sends the result as
     * the jsonObject form field.
     */
    public native String a(String identifier, String body);

    /**
     * The core service's key/version text that CryptoManager.getCoreKey reports.
     */
    public native String b();

    /**
     * Decrypts (or signs, for the "signature" fields) text with key; CryptoManager.decrypt.
     */
    public native String b(String key, String text);

    /**
     * Signs or encrypts text with key (the product secret for the "sig" fields);
     * CryptoManager.encrypt.
     */
    public native String c(String key, String text);

}
