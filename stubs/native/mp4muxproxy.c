/*
 * Stand-in for the app's native MP4 muxer proxy library (libmp4muxproxy, over libmp4mux), which
 * no registry serves. It holds the JNI functions of com.arcsoft.fullrelayjni.Mp4MuxProxy. It gets
 * no frames from the player stand-in, so the files it writes hold no samples:
 * - Init hands out a non-zero handle from a counter; getcb gives that same handle as the muxer
 *   callback the player is handed; uninit ends a recording still running and succeeds (0).
 * - setlibrary keeps the folder the recordings go to, setavtype takes its values (true).
 * - startrecord starts the recording's clock; while it runs, a thread reports the recorded time
 *   in ms each second through Mp4MuxProxy.JNICBTCPBuffer (type = time, object = handle).
 * - stoprecord writes <folder>/<yyyyMMdd-HHmmss>.mp4 (ftyp, an empty mdat and a moov whose mvhd
 *   gives the recorded time, timescale 1000) and gives its path; it gives "" when nothing was
 *   recording or the file could not be written.
 * - startraw2mp4 converts a downloaded raw clip (as the cloud stand-in serves it: "RAW " and the
 *   duration in ms, 4 bytes big-endian) into an MP4 of that duration at the target path, on the
 *   caller's thread: it reports the progress (50, then 100) through JNICBTCPBuffer (type =
 *   progress, object = handle) and gives true once the file is written; false for a source that
 *   is no raw clip, a target it cannot write, or a cancelraw2mp4 made from the callback.
 * - The two Get_Version calls give the stand-in's versions.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <time.h>
#include <unistd.h>

#define MAX_MUXERS 64

typedef struct {
    char folder[1024];
    int recording;
    int generation;   /* a new recording ends the time thread of an old one */
    int cancelled;    /* cancelraw2mp4 was called during a conversion */
    long start_ms;
    jobject proxy;    /* global reference to the Mp4MuxProxy the time is reported to */
} muxer;

static JavaVM *vm;
static jlong next_handle = 0;
static muxer muxers[MAX_MUXERS];
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;

static long now_ms(void) {
    struct timespec ts;
    clock_gettime(CLOCK_MONOTONIC, &ts);
    return ts.tv_sec * 1000L + ts.tv_nsec / 1000000L;
}

static muxer *muxer_of(jlong handle) {
    return &muxers[handle % MAX_MUXERS];
}

typedef struct {
    jlong handle;
    int generation;
} timer_arg;

static timer_arg timer_args[MAX_MUXERS];

static void *report_time(void *arg) {
    timer_arg run = *(timer_arg *) arg;
    muxer *m = muxer_of(run.handle);
    JNIEnv *env;
    if ((*vm)->AttachCurrentThread(vm, (void **) &env, NULL) != 0) {
        return NULL;
    }
    for (;;) {
        sleep(1);
        pthread_mutex_lock(&lock);
        int running = m->recording && m->generation == run.generation;
        jobject proxy = running ? (*env)->NewLocalRef(env, m->proxy) : NULL;
        jint elapsed = (jint) (now_ms() - m->start_ms);
        pthread_mutex_unlock(&lock);
        if (!running || proxy == NULL) {
            break;
        }
        jclass cls = (*env)->GetObjectClass(env, proxy);
        jmethodID cb = (*env)->GetMethodID(env, cls, "JNICBTCPBuffer", "(IJ)V");
        (*env)->CallVoidMethod(env, proxy, cb, elapsed, run.handle);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionDescribe(env);
            (*env)->ExceptionClear(env);
        }
        (*env)->DeleteLocalRef(env, cls);
        (*env)->DeleteLocalRef(env, proxy);
    }
    (*vm)->DetachCurrentThread(vm);
    return NULL;
}

static void put32(unsigned char *p, unsigned int v) {
    p[0] = v >> 24; p[1] = v >> 16; p[2] = v >> 8; p[3] = v;
}

/* Writes ftyp, an empty mdat and moov/mvhd with the duration in ms; 0 on success. */
static int write_mp4(const char *path, unsigned int duration_ms) {
    unsigned char ftyp[24] = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
                              'i', 's', 'o', 'm', 'm', 'p', '4', '1'};
    unsigned char mdat[8] = {0, 0, 0, 8, 'm', 'd', 'a', 't'};
    unsigned char moov[116];
    memset(moov, 0, sizeof moov);
    put32(moov, 116);
    memcpy(moov + 4, "moov", 4);
    unsigned char *mvhd = moov + 8;
    put32(mvhd, 108);
    memcpy(mvhd + 4, "mvhd", 4);
    put32(mvhd + 20, 1000);             /* timescale */
    put32(mvhd + 24, duration_ms);      /* duration */
    put32(mvhd + 28, 0x00010000);       /* rate 1.0 */
    mvhd[32] = 1;                       /* volume 1.0 */
    put32(mvhd + 44, 0x00010000);       /* unity matrix */
    put32(mvhd + 60, 0x00010000);
    put32(mvhd + 76, 0x40000000);
    put32(mvhd + 104, 1);               /* next track id */
    FILE *f = fopen(path, "wb");
    if (f == NULL) {
        return -1;
    }
    int ok = fwrite(ftyp, sizeof ftyp, 1, f) == 1 && fwrite(mdat, sizeof mdat, 1, f) == 1
             && fwrite(moov, sizeof moov, 1, f) == 1;
    return fclose(f) == 0 && ok ? 0 : -1;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *jvm, void *reserved) {
    vm = jvm;
    return JNI_VERSION_1_6;
}

JNIEXPORT jstring JNICALL Java_com_arcsoft_fullrelayjni_Mp4MuxProxy_AM_1mp4mux_1proxy_1Get_1Version(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "mp4muxproxy 1.0.0-standin");
}

JNIEXPORT jstring JNICALL Java_com_arcsoft_fullrelayjni_Mp4MuxProxy_AM_1mp4mux_1Get_1Version(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "mp4mux 1.0.0-standin");
}

JNIEXPORT jboolean JNICALL Java_com_arcsoft_fullrelayjni_Mp4MuxProxy_AM_1mp4mux_1proxy_1setlibrary(
        JNIEnv *env, jobject self, jlong obj, jstring libpath) {
    const char *folder = libpath != NULL ? (*env)->GetStringUTFChars(env, libpath, NULL) : NULL;
    pthread_mutex_lock(&lock);
    snprintf(muxer_of(obj)->folder, sizeof muxer_of(obj)->folder, "%s", folder != NULL ? folder : "");
    pthread_mutex_unlock(&lock);
    if (folder != NULL) {
        (*env)->ReleaseStringUTFChars(env, libpath, folder);
    }
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL Java_com_arcsoft_fullrelayjni_Mp4MuxProxy_AM_1mp4mux_1proxy_1setavtype(
        JNIEnv *env, jobject self, jlong obj, jint vtype, jint atype) {
    return JNI_TRUE;
}

JNIEXPORT void JNICALL Java_com_arcsoft_fullrelayjni_Mp4MuxProxy_AM_1mp4mux_1proxy_1startrecord(JNIEnv *env, jobject self, jlong obj) {
    muxer *m = muxer_of(obj);
    pthread_mutex_lock(&lock);
    if (m->recording) {
        pthread_mutex_unlock(&lock);
        return;
    }
    if (m->proxy != NULL) {
        (*env)->DeleteGlobalRef(env, m->proxy);
    }
    m->proxy = (*env)->NewGlobalRef(env, self);
    m->recording = 1;
    m->generation++;
    m->start_ms = now_ms();
    timer_arg *arg = &timer_args[obj % MAX_MUXERS];
    arg->handle = obj;
    arg->generation = m->generation;
    pthread_t thread;
    if (pthread_create(&thread, NULL, report_time, arg) == 0) {
        pthread_detach(thread);
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_arcsoft_fullrelayjni_Mp4MuxProxy_AM_1mp4mux_1proxy_1cancelraw2mp4(JNIEnv *env, jobject self, jlong obj) {
    pthread_mutex_lock(&lock);
    muxer_of(obj)->cancelled = 1;
    pthread_mutex_unlock(&lock);
}

JNIEXPORT jstring JNICALL Java_com_arcsoft_fullrelayjni_Mp4MuxProxy_AM_1mp4mux_1proxy_1stoprecord(JNIEnv *env, jobject self, jlong obj) {
    muxer *m = muxer_of(obj);
    char path[1200] = "";
    pthread_mutex_lock(&lock);
    if (m->recording) {
        m->recording = 0;
        time_t now = time(NULL);
        char name[32];
        strftime(name, sizeof name, "%Y%m%d-%H%M%S", localtime(&now));
        snprintf(path, sizeof path, "%s/%s.mp4", m->folder, name);
        if (write_mp4(path, (unsigned int) (now_ms() - m->start_ms)) != 0) {
            path[0] = 0;
        }
    }
    pthread_mutex_unlock(&lock);
    return (*env)->NewStringUTF(env, path);
}

JNIEXPORT jboolean JNICALL Java_com_arcsoft_fullrelayjni_Mp4MuxProxy_AM_1mp4mux_1proxy_1startraw2mp4(
        JNIEnv *env, jobject self, jlong obj, jstring srcRaw, jstring dstMp4) {
    const char *src = (*env)->GetStringUTFChars(env, srcRaw, NULL);
    const char *dst = (*env)->GetStringUTFChars(env, dstMp4, NULL);
    unsigned char head[8];
    FILE *f = fopen(src, "rb");
    int ok = f != NULL && fread(head, sizeof head, 1, f) == 1 && memcmp(head, "RAW ", 4) == 0;
    if (f != NULL) {
        fclose(f);
    }
    pthread_mutex_lock(&lock);
    muxer_of(obj)->cancelled = 0;
    pthread_mutex_unlock(&lock);
    jmethodID cb = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, self), "JNICBTCPBuffer", "(IJ)V");
    for (int progress = 50; ok && progress <= 100; progress += 50) {
        (*env)->CallVoidMethod(env, self, cb, progress, obj);
        pthread_mutex_lock(&lock);
        ok = !muxer_of(obj)->cancelled && !(*env)->ExceptionCheck(env);
        pthread_mutex_unlock(&lock);
        if (ok && progress == 50) {
            unsigned int ms = (unsigned int) head[4] << 24 | head[5] << 16 | head[6] << 8 | head[7];
            ok = write_mp4(dst, ms) == 0;
        }
    }
    (*env)->ReleaseStringUTFChars(env, srcRaw, src);
    (*env)->ReleaseStringUTFChars(env, dstMp4, dst);
    return ok ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jlong JNICALL Java_com_arcsoft_fullrelayjni_Mp4MuxProxy_AM_1mp4mux_1proxy_1getcb(JNIEnv *env, jobject self, jlong obj) {
    return obj;
}

JNIEXPORT jlong JNICALL Java_com_arcsoft_fullrelayjni_Mp4MuxProxy_AM_1Mp4mux_1Proxy_1Init(JNIEnv *env, jobject self, jlong obj) {
    jlong handle = __sync_add_and_fetch(&next_handle, 1);
    pthread_mutex_lock(&lock);
    muxer *m = muxer_of(handle);
    m->folder[0] = 0;
    m->recording = 0;
    pthread_mutex_unlock(&lock);
    return handle;
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_Mp4MuxProxy_AM_1mp4mux_1proxy_1uninit(JNIEnv *env, jobject self, jlong obj) {
    muxer *m = muxer_of(obj);
    pthread_mutex_lock(&lock);
    m->recording = 0;
    if (m->proxy != NULL) {
        (*env)->DeleteGlobalRef(env, m->proxy);
        m->proxy = NULL;
    }
    pthread_mutex_unlock(&lock);
    return 0;
}
