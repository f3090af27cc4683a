/*
 * Static native entry points for a core service object that is addressed by a long native pointer;
 * CoreServiceBaseAPI calls them, passing its pointer and itself. The static block loads the ssl,
 * crypto and coreservice libraries, in that order, when the class is first initialised, so the
 * natives can resolve before the first call.
 */
package com.v2.core;

import com.v2.clsdk.core.util.LibraryLoader;

public class BaseAPIModuleJNI {

    static {
        LibraryLoader.loadLibrary("ssl.so");
        LibraryLoader.loadLibrary("crypto.so");
        LibraryLoader.loadLibrary("coreservice");
    }

    /**
     * Creates the native object and returns its pointer; delete_CoreServiceBaseAPI frees that same
     * pointer.
     */
    public final static native long new_CoreServiceBaseAPI();
    public final static native String CoreServiceBaseAPI_GetSdkVersion(long jarg1, CoreServiceBaseAPI jarg1_);
    public final static native String CoreServiceBaseAPI_EncryptWithDES(long jarg1, CoreServiceBaseAPI jarg1_, String jarg2, String jarg3);
    public final static native String CoreServiceBaseAPI_SignatureWithMD5(long jarg1, CoreServiceBaseAPI jarg1_, String jarg2, String jarg3);
    public final static native String CoreServiceBaseAPI_SignatureWithMD5V1(long jarg1, CoreServiceBaseAPI jarg1_, String jarg2, String jarg3);
    public final static native String CoreServiceBaseAPI_SignatureWithRSA(long jarg1, CoreServiceBaseAPI jarg1_, String jarg2, String jarg3);
    public final static native int CoreServiceBaseAPI_GetLogLevel(long jarg1, CoreServiceBaseAPI jarg1_);
    public final static native void CoreServiceBaseAPI_SetLogLevel(long jarg1, CoreServiceBaseAPI jarg1_, int jarg2);
    public final static native void delete_CoreServiceBaseAPI(long jarg1);

}
