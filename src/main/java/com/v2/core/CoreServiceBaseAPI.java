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

}
