/*
 * Stand-in for the app's native audio buffer library (libaudiobuffer), which no registry serves.
 * It holds the JNI functions of com.arcsoft.fullrelayjni.AudioBufferProxy. There is no microphone
 * or speaker path behind it: Init hands out a non-zero handle from a counter, Start/Stop/Uninit
 * succeed (0), the recorder decibel, audio session id and voice conversion give 0, and no audio
 * comes back through JNICBAudioBuffer. Get_Version gives the stand-in's version.
 */
#include <jni.h>

static jlong next_handle = 0;

JNIEXPORT jstring JNICALL Java_com_arcsoft_fullrelayjni_AudioBufferProxy_AM_1Audio_1Buffer_1Get_1Version(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "audiobuffer 1.0.0-standin");
}

JNIEXPORT jlong JNICALL Java_com_arcsoft_fullrelayjni_AudioBufferProxy_AM_1Audio_1Buffer_1Init(
        JNIEnv *env, jobject self, jstring nickname, jint sampleRate, jlong frameNum, jlong flag) {
    return __sync_add_and_fetch(&next_handle, 1);
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_AudioBufferProxy_AM_1Audio_1Buffer_1Start(
        JNIEnv *env, jobject self, jlong obj, jstring deviceHash) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_AudioBufferProxy_AM_1Audio_1Buffer_1Stop(JNIEnv *env, jobject self, jlong obj) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_arcsoft_fullrelayjni_AudioBufferProxy_AM_1Audio_1Buffer_1Add_1Recorder_1Callback(
        JNIEnv *env, jobject self, jlong obj, jboolean isCallbackPCM) {
}

JNIEXPORT jlong JNICALL Java_com_arcsoft_fullrelayjni_AudioBufferProxy_AM_1Audio_1Buffer_1Get_1Recorder_1Audio_1Decibel(
        JNIEnv *env, jobject self, jlong obj) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_arcsoft_fullrelayjni_AudioBufferProxy_AM_1Audio_1Buffer_1Get_1Recorder_1Audio_1Sessionid(
        JNIEnv *env, jobject self, jlong obj) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_arcsoft_fullrelayjni_AudioBufferProxy_AM_1Audio_1Buffer_1Voice_1Conversion(
        JNIEnv *env, jobject self, jlong obj, jfloat pitch) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_AudioBufferProxy_AM_1Audio_1Buffer_1Uninit(JNIEnv *env, jobject self, jlong obj) {
    return 0;
}
