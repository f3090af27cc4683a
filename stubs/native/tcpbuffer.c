/*
 * Stand-in for the app's native relay/P2P transport library (libtcpbuffer), which no registry
 * serves. It holds the JNI functions of com.arcsoft.fullrelayjni.TCPBufferProxy. There is no
 * camera and no relay behind it, so it does the plain work only:
 * - Init/Uninit, Set_Loglevel and the per-handle setters succeed (0) and keep nothing.
 * - Create and P2P_Buffer_Init hand out non-zero handles from a counter; Destroy/Uninit free
 *   nothing and return 0.
 * - Every send, playback control, reconnect, timeline and SD-card query is taken and answers 0
 *   (Error_OK); since no camera exists, no events come back through the JNICB* callbacks.
 * - Get_Devicelist and Get_Thumbnail give an empty array (no devices, no thumbnail);
 *   Get_IPCameTime gives 0; Add_Ext_CommonCb gives true; Get_Version gives the stand-in's version.
 */
#include <jni.h>

static jlong next_handle = 0;

static jlong new_handle(void) {
    return __sync_add_and_fetch(&next_handle, 1);
}

JNIEXPORT void JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Set_1Loglevel(
        JNIEnv *env, jclass cls, jint level) {
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Init(
        JNIEnv *env, jclass cls, jobject init) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Uninit(JNIEnv *env, jclass cls) {
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Get_1Version(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "tcpbuffer 1.0.0-standin");
}

JNIEXPORT jlong JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Create(
        JNIEnv *env, jobject self, jobject config, jint scaleType) {
    return new_handle();
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Send_1Xmpprelaymsg(
        JNIEnv *env, jobject self, jlong obj, jstring dstdeviceid, jstring buffer, jboolean forward, jint service,
        jboolean priority, jint stream, jint bodylen, jboolean relay, jint videochannelid, jstring payloadtype,
        jstring flowinfo, jint timeout) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Send_1Message_1Cmd(
        JNIEnv *env, jobject self, jlong obj, jint buffertype, jint msgType, jstring userName, jbyteArray extensionData,
        jint dataLen, jint timeout) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Send_1EGB_1Message(
        JNIEnv *env, jobject self, jlong obj, jstring egbMsg, jstring account, jint bodylen) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Send_1Buffermsg(
        JNIEnv *env, jobject self, jlong obj, jbyteArray msg, jint type, jint timeout) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Send_1APP_1Message(
        JNIEnv *env, jobject self, jlong obj, jstring message, jint channelId, jstring account) {
    return 0;
}

JNIEXPORT jlong JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1P2P_1Buffer_1Init(
        JNIEnv *env, jobject self, jlong obj, jint channel) {
    return new_handle();
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1P2P_1Buffer_1Uninit(
        JNIEnv *env, jobject self, jlong obj) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1P2P_1Buffer_1Add_1AudioBuffer(
        JNIEnv *env, jobject self, jlong obj, jlong audioBufferObj, jstring devicename) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1P2P_1Buffer_1Remove_1AudioBuffer(
        JNIEnv *env, jobject self, jlong obj) {
}

JNIEXPORT void JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1AudioTalk_1NoticeStatus(
        JNIEnv *env, jobject self, jlong obj, jint status) {
}

JNIEXPORT void JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Pre_1Setup_1P2P_1Channel(
        JNIEnv *env, jobject self, jlong obj, jstring dstdeviceid) {
}

JNIEXPORT jbyteArray JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Get_1Devicelist(
        JNIEnv *env, jobject self, jlong obj, jstring extendsStr) {
    return (*env)->NewByteArray(env, 0);
}

JNIEXPORT void JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Release_1Devicelist(
        JNIEnv *env, jobject self, jlong obj, jbyteArray devicelist) {
}

JNIEXPORT jbyteArray JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Get_1Thumbnail(
        JNIEnv *env, jobject self, jlong obj, jint thumbType, jint thumbTime, jstring miscData, jstring friendId) {
    return (*env)->NewByteArray(env, 0);
}

JNIEXPORT void JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Relase_1Thumbnail(
        JNIEnv *env, jobject self, jlong obj, jbyteArray imgData) {
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Get_1Timeline_1Event_1List(
        JNIEnv *env, jobject self, jlong obj, jstring sharedDeviceId, jboolean moreEvent, jobject listener,
        jobject userData, jstring direction) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Get_1Timeline_1Section_1List(
        JNIEnv *env, jobject self, jlong obj, jstring sharedDeviceId, jboolean moreSection, jobject listener,
        jobject userData, jstring direction) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Send_1Servermsg(
        JNIEnv *env, jobject self, jlong obj, jstring message, jint serverid, jint timeout) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Start_1Playback(
        JNIEnv *env, jobject self, jlong obj, jboolean playmode, jlong time, jint eventId, jstring friendId,
        jstring fileData) {
}

JNIEXPORT void JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Start_1Playback_1Speed(
        JNIEnv *env, jobject self, jlong obj, jboolean playmode, jlong time, jint eventId, jstring friendId,
        jstring fileData, jint playSpeedValue) {
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Send_1Playback_1Ctrl(
        JNIEnv *env, jobject self, jlong obj, jboolean playmode, jint speed) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Remote_1Suspend(
        JNIEnv *env, jobject self, jlong obj) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Add_1Audiobuffer(
        JNIEnv *env, jobject self, jlong obj, jlong audiobufferobj) {
}

JNIEXPORT void JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Remove_1Audiobuffer(
        JNIEnv *env, jobject self, jlong obj) {
}

JNIEXPORT jlong JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Get_1IPCameTime(
        JNIEnv *env, jobject self, jlong obj) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Update_1Relay_1Address(
        JNIEnv *env, jobject self, jlong obj, jstring clientip, jint relayport) {
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Update_1APMode_1Param(
        JNIEnv *env, jobject self, jlong obj, jobject param) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Set_1Callback_1UserData(
        JNIEnv *env, jobject self, jlong obj, jlong userdata) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Set_1Callback(
        JNIEnv *env, jobject self, jlong obj, jboolean assigned) {
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Destroy(
        JNIEnv *env, jobject self, jlong obj) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Try_1Reconnect(
        JNIEnv *env, jobject self, jlong obj) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Set_1NetworkStatus(
        JNIEnv *env, jobject self, jboolean available) {
}

JNIEXPORT void JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Set_1FlowInfo(
        JNIEnv *env, jobject self, jlong obj, jstring flowinfo) {
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Query_1SDCardInfo(
        JNIEnv *env, jobject self, jlong obj, jobject listener, jstring friendId, jstring evId) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Stop_1SDCard_1Query(
        JNIEnv *env, jobject self, jlong obj) {
    return 0;
}

JNIEXPORT jboolean JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Add_1Ext_1CommonCb(
        JNIEnv *env, jobject self, jlong obj, jint subtype) {
    return JNI_TRUE;
}
