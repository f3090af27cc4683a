/*
 * Stand-in for the app's native P2P/XMPP library (libP2PWrapper, over libp2p), which no registry
 * serves. It holds the JNI functions of com.arcsoft.p2p.P2PWrapper. There is no XMPP server or
 * peer behind it:
 * - StartP2P, Login and AccessToken succeed (0); StopP2P, Logout and the setters keep nothing;
 *   SetProductKeyInfo gives true.
 * - GetNativeP2PHandle gives one non-zero handle for the process; CreateAppObjByFullId hands out
 *   non-zero session handles from a counter; DestroyAppObj frees nothing.
 * - SendMessage gives 0 and SendData true (taken); no peer answers, so RecvData gives null and
 *   RecvDataWithBuf false, and no CBHandle* callback is raised.
 * - Getp2pId and GetPeerId give an empty id, GetP2pConnectType 0, GetSdkVersion the stand-in's
 *   version.
 */
#include <jni.h>

static jlong next_handle = 0;
static jlong p2p_handle = 0;

static jlong new_handle(void) {
    return __sync_add_and_fetch(&next_handle, 1);
}

JNIEXPORT jint JNICALL Java_com_arcsoft_p2p_P2PWrapper_StartP2P(JNIEnv *env, jobject self, jstring serverKey, jstring region,
        jstring secret, jobject context, jint mode, jboolean debug, jstring host, jint port) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_arcsoft_p2p_P2PWrapper_StopP2P(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_arcsoft_p2p_P2PWrapper_SetLogMode(JNIEnv *env, jobject self, jboolean toFile, jboolean verbose) {
}

JNIEXPORT void JNICALL Java_com_arcsoft_p2p_P2PWrapper_SetXmppServerAddr(JNIEnv *env, jobject self, jstring host, jint port) {
}

JNIEXPORT jboolean JNICALL Java_com_arcsoft_p2p_P2PWrapper_SetProductKeyInfo(JNIEnv *env, jobject self, jstring address,
        jstring path, jboolean enabled, jint retryCount) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_arcsoft_p2p_P2PWrapper_HideOtherProductNode(JNIEnv *env, jobject self, jboolean hide) {
}

JNIEXPORT void JNICALL Java_com_arcsoft_p2p_P2PWrapper_SetNetworkStatus(JNIEnv *env, jobject self, jboolean connected) {
}

JNIEXPORT jint JNICALL Java_com_arcsoft_p2p_P2PWrapper_Login(JNIEnv *env, jobject self, jint type, jstring account,
        jstring password, jstring resource, jstring nick, jstring srcId) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_arcsoft_p2p_P2PWrapper_AccessToken(JNIEnv *env, jobject self, jint type, jstring unifiedId,
        jstring token, jstring srcId) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_arcsoft_p2p_P2PWrapper_Logout(JNIEnv *env, jobject self, jboolean keepConnection) {
}

JNIEXPORT jstring JNICALL Java_com_arcsoft_p2p_P2PWrapper_GetSdkVersion(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "P2PWrapper 1.0.0-standin");
}

JNIEXPORT jlong JNICALL Java_com_arcsoft_p2p_P2PWrapper_GetNativeP2PHandle(JNIEnv *env, jobject self) {
    if (p2p_handle == 0) {
        __sync_bool_compare_and_swap(&p2p_handle, 0, new_handle());
    }
    return p2p_handle;
}

JNIEXPORT jstring JNICALL Java_com_arcsoft_p2p_P2PWrapper_Getp2pId(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jstring JNICALL Java_com_arcsoft_p2p_P2PWrapper_GetPeerId(JNIEnv *env, jobject self, jlong handle) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_arcsoft_p2p_P2PWrapper_GetP2pConnectType(JNIEnv *env, jobject self, jstring srcId) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_arcsoft_p2p_P2PWrapper_CreateAppObjByFullId(JNIEnv *env, jobject self, jstring fullPeerId,
        jboolean reliable) {
    return new_handle();
}

JNIEXPORT void JNICALL Java_com_arcsoft_p2p_P2PWrapper_DestroyAppObj(JNIEnv *env, jobject self, jlong handle) {
}

JNIEXPORT jint JNICALL Java_com_arcsoft_p2p_P2PWrapper_SendMessage(JNIEnv *env, jobject self, jstring fullPeerId,
        jstring message, jint timeout, jboolean reliable, jboolean cached) {
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_arcsoft_p2p_P2PWrapper_SendData(JNIEnv *env, jobject self, jlong handle, jbyteArray data,
        jint timeout, jboolean reliable) {
    return JNI_TRUE;
}

JNIEXPORT jbyteArray JNICALL Java_com_arcsoft_p2p_P2PWrapper_RecvData(JNIEnv *env, jobject self, jlong handle, jint size,
        jint timeout) {
    return NULL;
}

JNIEXPORT jboolean JNICALL Java_com_arcsoft_p2p_P2PWrapper_RecvDataWithBuf(JNIEnv *env, jobject self, jlong handle,
        jbyteArray buffer, jint size, jint timeout) {
    return JNI_FALSE;
}
