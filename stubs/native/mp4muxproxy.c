/*
 * Stand-in for the app's native MP4 muxer proxy library (libmp4muxproxy, over libmp4mux), which
 * no registry serves. It holds the JNI functions of com.arcsoft.fullrelayjni.Mp4MuxProxy. It
 * writes no file:
 * - Init hands out a non-zero handle from a counter; getcb gives that same handle as the muxer
 *   callback the player is handed; uninit succeeds (0).
 * - setlibrary and setavtype take their values (true); startrecord and cancelraw2mp4 do nothing.
 * - stoprecord gives an empty path, which the Java recorders read as "no recording made".
 * - startraw2mp4 gives false (no conversion started), so no JNICBTCPBuffer event follows.
 * - The two Get_Version calls give the stand-in's versions.
 */
#include <jni.h>

static jlong next_handle = 0;

JNIEXPORT jstring JNICALL Java_com_arcsoft_fullrelayjni_Mp4MuxProxy_AM_1mp4mux_1proxy_1Get_1Version(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "mp4muxproxy 1.0.0-standin");
}

JNIEXPORT jstring JNICALL Java_com_arcsoft_fullrelayjni_Mp4MuxProxy_AM_1mp4mux_1Get_1Version(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "mp4mux 1.0.0-standin");
}

JNIEXPORT jboolean JNICALL Java_com_arcsoft_fullrelayjni_Mp4MuxProxy_AM_1mp4mux_1proxy_1setlibrary(
        JNIEnv *env, jobject self, jlong obj, jstring libpath) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_arcsoft_fullrelayjni_Mp4MuxProxy_AM_1mp4mux_1proxy_1setavtype(
        JNIEnv *env, jobject self, jlong obj, jint vtype, jint atype) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_arcsoft_fullrelayjni_Mp4MuxProxy_AM_1mp4mux_1proxy_1startrecord(JNIEnv *env, jobject self, jlong obj) {
}

JNIEXPORT void JNICALL Java_com_arcsoft_fullrelayjni_Mp4MuxProxy_AM_1mp4mux_1proxy_1cancelraw2mp4(JNIEnv *env, jobject self, jlong obj) {
}

JNIEXPORT jstring JNICALL Java_com_arcsoft_fullrelayjni_Mp4MuxProxy_AM_1mp4mux_1proxy_1stoprecord(JNIEnv *env, jobject self, jlong obj) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jboolean JNICALL Java_com_arcsoft_fullrelayjni_Mp4MuxProxy_AM_1mp4mux_1proxy_1startraw2mp4(
        JNIEnv *env, jobject self, jlong obj, jstring srcRaw, jstring dstMp4) {
    return JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_com_arcsoft_fullrelayjni_Mp4MuxProxy_AM_1mp4mux_1proxy_1getcb(JNIEnv *env, jobject self, jlong obj) {
    return obj;
}

JNIEXPORT jlong JNICALL Java_com_arcsoft_fullrelayjni_Mp4MuxProxy_AM_1Mp4mux_1Proxy_1Init(JNIEnv *env, jobject self, jlong obj) {
    return __sync_add_and_fetch(&next_handle, 1);
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_Mp4MuxProxy_AM_1mp4mux_1proxy_1uninit(JNIEnv *env, jobject self, jlong obj) {
    return 0;
}
