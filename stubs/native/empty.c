/*
 * Stand-in for the app's native libraries (camera transport, player, crypto, mp4 mux, ...),
 * which no registry serves. build/native.sh builds this file once for each library name the
 * Java code loads, so that System.loadLibrary finds them; the JNI functions of the native
 * methods are not written yet.
 */
