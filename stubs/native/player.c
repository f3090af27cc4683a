/*
 * Stand-in for the app's native media player libraries (libmv3_jni / libmv3_jni_4.0, over the
 * mv3_* player libraries), which no registry serves. It holds the JNI functions of
 * com.pelderex.MediaPlayer.CMMFMediaPlayer, CMMFCameraPlayer, VideoThumbnailUtils and PostUtils.
 * It decodes and renders nothing:
 * - native_setup keeps the player's weak reference in a small native object whose address goes
 *   into mNativeContext (non-zero); _release frees it and clears mNativeContext, after which the
 *   player calls do nothing.
 * - _setDataSource keeps the URL (a camera session's tcpliveview://, a cloud section's
 *   ipcamera://, a local file) and logs it to stderr as "player: source <url>".
 * - prepareAsync reports "prepared" (what 1) and the video size (what 5, 1280x720); start reports
 *   the first frame rendered (what 200, info 900) and, for a recording on the phone (a file
 *   path; the stand-in has no frames of it to play), its completion (what 2); a camera's stream
 *   or a cloud section plays until stopped; stop reports "stopped" (what 8), after which CLXBasePlayer releases the player. These go
 *   through CMMFMediaPlayer.postEventFromNative. start/pause/stop set what isPlaying answers;
 *   seekTo keeps the position getCurrentPosition answers.
 * - The setters take their values; setConfig, setPlaybackSpeed and setExternalData give true;
 *   getConfig gives 0 and answers the display zoom (150995017) with 100, a picture at rest, and
 *   leaves the value array as it is for the other ids; getConfigLong gives 0; duration and aspect
 *   ratio are 0, the video size 1280x720; once started, captureFrame gives the frame: a
 *   1280x720 ARGB_8888 Bitmap of one plain colour (0xFF3A6EA5); before, null.
 * - VideoThumbnailUtils: setting a source and the setters keep nothing, the info getters give 0
 *   and leave the info objects at zero, _captureFrame leaves the buffer blank, _extractMetadata
 *   gives null, _isSeekable false, _getCaptureFrameTime 0.
 * - PostUtils.Post sends nothing (no collection server).
 * - getVersion gives the stand-in's version.
 */
#include <jni.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

#define VIDEO_WIDTH 1280
#define VIDEO_HEIGHT 720
/* The one colour of every frame the stand-in "renders" (opaque ARGB). */
#define FRAME_COLOR ((jint) 0xFF3A6EA5)
/* getConfig id of the software display zoom (CLXBasePlayer.getDisplayZoom), in percent. */
#define CONFIG_DISPLAY_ZOOM 150995017
#define DISPLAY_ZOOM_AT_REST 100
/* Media player events (CLXBasePlayer.onPlayerMessage). */
#define EVENT_PREPARED 1
#define EVENT_COMPLETED 2
/* A recording on the phone: a file path or a file:// URL. */
#define IS_LOCAL_FILE(url) ((url)[0] == '/' || strncmp((url), "file://", 7) == 0)

typedef struct {
    jobject weak_this;
    jboolean playing;
    jboolean started;
    jint position;
    char url[1024];
} player;

static jfieldID context_field(JNIEnv *env) {
    jclass cls = (*env)->FindClass(env, "com/pelderex/MediaPlayer/CMMFMediaPlayer");
    return (*env)->GetFieldID(env, cls, "mNativeContext", "J");
}

static player *get_player(JNIEnv *env, jobject self) {
    return (player *) (intptr_t) (*env)->GetLongField(env, self, context_field(env));
}

static void post_event(JNIEnv *env, player *p, jint what, jint arg1, jint arg2) {
    jclass cls = (*env)->FindClass(env, "com/pelderex/MediaPlayer/CMMFMediaPlayer");
    jmethodID post = (*env)->GetStaticMethodID(env, cls, "postEventFromNative", "(Ljava/lang/Object;III)V");
    (*env)->CallStaticVoidMethod(env, cls, post, p->weak_this, what, arg1, arg2);
}

/* ---- com.pelderex.MediaPlayer.CMMFMediaPlayer ---- */

JNIEXPORT jstring JNICALL Java_com_pelderex_MediaPlayer_CMMFMediaPlayer_getVersion(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "mv3_rtplayer 1.0.0-standin");
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFMediaPlayer_native_1setup(JNIEnv *env, jobject self, jobject weakThis) {
    player *p = calloc(1, sizeof(player));
    p->weak_this = (*env)->NewGlobalRef(env, weakThis);
    (*env)->SetLongField(env, self, context_field(env), (jlong) (intptr_t) p);
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFMediaPlayer__1release(JNIEnv *env, jobject self) {
    player *p = get_player(env, self);
    if (p == NULL) {
        return;
    }
    (*env)->SetLongField(env, self, context_field(env), 0);
    (*env)->DeleteGlobalRef(env, p->weak_this);
    free(p);
}

/* ---- com.pelderex.MediaPlayer.CMMFCameraPlayer ---- */

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_setLogLevel(JNIEnv *env, jobject self, jint level) {
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_setConfigFile(JNIEnv *env, jobject self, jobject context,
        jstring path) {
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_setBenchmark(JNIEnv *env, jobject self, jint flags) {
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_reset(JNIEnv *env, jobject self) {
    player *p = get_player(env, self);
    if (p != NULL) {
        p->playing = JNI_FALSE;
        p->started = JNI_FALSE;
        p->position = 0;
    }
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_setFEYUVBuffer(JNIEnv *env, jobject self, jobject buffer,
        jint size, jint offset) {
}

JNIEXPORT jboolean JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_setConfig(JNIEnv *env, jobject self, jint id, jint value) {
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_getConfig(JNIEnv *env, jobject self, jint id,
        jintArray value) {
    if (id == CONFIG_DISPLAY_ZOOM && value != NULL && (*env)->GetArrayLength(env, value) > 0) {
        jint zoom = DISPLAY_ZOOM_AT_REST;
        (*env)->SetIntArrayRegion(env, value, 0, 1, &zoom);
    }
    return 0;
}

JNIEXPORT jint JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_getConfigLong(JNIEnv *env, jobject self, jint id,
        jlongArray value) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_setFEMode(JNIEnv *env, jobject self, jint mode) {
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_setFECuriseModeVelocity(JNIEnv *env, jobject self,
        jboolean cruise, jfloat velocity) {
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_setTimelineList(JNIEnv *env, jobject self,
        jlongArray timeline) {
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer__1setDataSource(JNIEnv *env, jobject self, jstring url,
        jobjectArray keys, jobjectArray values) {
    player *p = get_player(env, self);
    if (p == NULL || url == NULL) {
        return;
    }
    const char *chars = (*env)->GetStringUTFChars(env, url, NULL);
    snprintf(p->url, sizeof(p->url), "%s", chars);
    (*env)->ReleaseStringUTFChars(env, url, chars);
    fprintf(stderr, "player: source %s\n", p->url);
    fflush(stderr);
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_setAudioStreamType(JNIEnv *env, jobject self,
        jint streamType) {
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_setVolume(JNIEnv *env, jobject self, jfloat left,
        jfloat right) {
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_setHardwareMode(JNIEnv *env, jobject self,
        jboolean hardware) {
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_setASMEOptions(JNIEnv *env, jobject self, jint option1,
        jint option2, jint option3, jint option4) {
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_setRequestId(JNIEnv *env, jobject self, jstring requestId) {
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_prepareAsync(JNIEnv *env, jobject self) {
    player *p = get_player(env, self);
    if (p != NULL) {
        post_event(env, p, EVENT_PREPARED, 0, 0);
        post_event(env, p, 5, VIDEO_WIDTH, VIDEO_HEIGHT);
    }
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_start(JNIEnv *env, jobject self) {
    player *p = get_player(env, self);
    if (p != NULL) {
        p->playing = JNI_TRUE;
        p->started = JNI_TRUE;
        post_event(env, p, 200, 900, 0);
        if (IS_LOCAL_FILE(p->url)) {
            post_event(env, p, EVENT_COMPLETED, 0, 0);
        }
    }
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_pause(JNIEnv *env, jobject self) {
    player *p = get_player(env, self);
    if (p != NULL) {
        p->playing = JNI_FALSE;
    }
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_stop(JNIEnv *env, jobject self) {
    player *p = get_player(env, self);
    if (p != NULL) {
        p->playing = JNI_FALSE;
        post_event(env, p, 8, 0, 0);
    }
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_seekTo(JNIEnv *env, jobject self, jint msec) {
    player *p = get_player(env, self);
    if (p != NULL) {
        p->position = msec;
    }
}

JNIEXPORT jboolean JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_isPlaying(JNIEnv *env, jobject self) {
    player *p = get_player(env, self);
    return p != NULL && p->playing;
}

JNIEXPORT jboolean JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_setPlaybackSpeed(JNIEnv *env, jobject self,
        jdouble speed) {
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_setExternalData(JNIEnv *env, jobject self,
        jbyteArray buffer, jint size) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_updateTimelineURL(JNIEnv *env, jobject self, jstring url) {
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_setSurface(JNIEnv *env, jobject self, jobject surface) {
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_setDisplayRect(JNIEnv *env, jobject self, jint x, jint y,
        jint width, jint height) {
}

JNIEXPORT jobject JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_captureFrame(JNIEnv *env, jobject self,
        jboolean fullSize) {
    player *p = get_player(env, self);
    if (p == NULL || !p->started) {
        return NULL;
    }
    jclass configs = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    jfieldID argb = (*env)->GetStaticFieldID(env, configs, "ARGB_8888", "Landroid/graphics/Bitmap$Config;");
    jobject config = (*env)->GetStaticObjectField(env, configs, argb);
    jclass bitmaps = (*env)->FindClass(env, "android/graphics/Bitmap");
    jmethodID create = (*env)->GetStaticMethodID(env, bitmaps, "createBitmap",
            "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;");
    jobject frame = (*env)->CallStaticObjectMethod(env, bitmaps, create, VIDEO_WIDTH, VIDEO_HEIGHT, config);
    jmethodID erase = (*env)->GetMethodID(env, bitmaps, "eraseColor", "(I)V");
    (*env)->CallVoidMethod(env, frame, erase, FRAME_COLOR);
    return frame;
}

JNIEXPORT jint JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_getAspectRatio(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_getDuration(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_getCurrentPosition(JNIEnv *env, jobject self) {
    player *p = get_player(env, self);
    return p != NULL ? p->position : 0;
}

JNIEXPORT jint JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_getVideoWidth(JNIEnv *env, jobject self) {
    return VIDEO_WIDTH;
}

JNIEXPORT jint JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_getVideoHeight(JNIEnv *env, jobject self) {
    return VIDEO_HEIGHT;
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_setMP4MuxHandle(JNIEnv *env, jobject self, jlong handle) {
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_updateFETouchEvent(JNIEnv *env, jobject self, jint type,
        jobject startPoint, jobject endPoint) {
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_updateFETouchPinch(JNIEnv *env, jobject self, jfloat scale,
        jobject point) {
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_CMMFCameraPlayer_updateFETouchMoveVelocity(JNIEnv *env, jobject self,
        jfloat velocityX, jfloat velocityY) {
}

/* ---- com.pelderex.MediaPlayer.PostUtils ---- */

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_PostUtils_Post(JNIEnv *env, jclass cls, jstring json) {
}

/* ---- com.pelderex.MediaPlayer.VideoThumbnailUtils ---- */

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_VideoThumbnailUtils__1setDataSource__Ljava_lang_String_2I(JNIEnv *env,
        jobject self, jstring path, jint type) {
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_VideoThumbnailUtils__1setDataSource__Ljava_io_FileDescriptor_2JJI(
        JNIEnv *env, jobject self, jobject fd, jlong offset, jlong length, jint type) {
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_VideoThumbnailUtils__1setDataSource__Ljava_lang_Object_2(JNIEnv *env,
        jobject self, jobject mplayer) {
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_VideoThumbnailUtils__1setSeekMode(JNIEnv *env, jobject self, jint type) {
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_VideoThumbnailUtils__1setOutputFormat(JNIEnv *env, jobject self, jint fmt) {
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_VideoThumbnailUtils__1setTargetSize(JNIEnv *env, jobject self, jint w,
        jint h) {
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_VideoThumbnailUtils__1setRotation(JNIEnv *env, jobject self, jint deg) {
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_VideoThumbnailUtils__1setFillStyle(JNIEnv *env, jobject self, jint style) {
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_VideoThumbnailUtils__1setAllowBlankOutput(JNIEnv *env, jobject self,
        jboolean enable) {
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_VideoThumbnailUtils__1prepare(JNIEnv *env, jobject self) {
}

JNIEXPORT jint JNICALL Java_com_pelderex_MediaPlayer_VideoThumbnailUtils__1getVideoInfo(JNIEnv *env, jobject self,
        jobject mediainfo) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_pelderex_MediaPlayer_VideoThumbnailUtils__1getAudioInfo(JNIEnv *env, jobject self,
        jobject mediainfo) {
    return 0;
}

JNIEXPORT jint JNICALL Java_com_pelderex_MediaPlayer_VideoThumbnailUtils__1getClipInfo(JNIEnv *env, jobject self,
        jobject fileinfo) {
    return 0;
}

JNIEXPORT jstring JNICALL Java_com_pelderex_MediaPlayer_VideoThumbnailUtils__1extractMetadata(JNIEnv *env, jobject self,
        jint key) {
    return NULL;
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_VideoThumbnailUtils__1captureFrame(JNIEnv *env, jobject self,
        jint position, jbyteArray arr) {
}

JNIEXPORT jint JNICALL Java_com_pelderex_MediaPlayer_VideoThumbnailUtils__1getCaptureFrameTime(JNIEnv *env, jobject self) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_VideoThumbnailUtils__1release(JNIEnv *env, jobject self) {
}

JNIEXPORT void JNICALL Java_com_pelderex_MediaPlayer_VideoThumbnailUtils__1setConfigFile(JNIEnv *env, jobject self,
        jstring path, jboolean sharedmem) {
}

JNIEXPORT jboolean JNICALL Java_com_pelderex_MediaPlayer_VideoThumbnailUtils__1isSeekable(JNIEnv *env, jobject self) {
    return JNI_FALSE;
}
