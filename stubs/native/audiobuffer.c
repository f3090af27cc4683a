/*
 * Stand-in for the app's native audio buffer library (libaudiobuffer), which no registry serves.
 * It holds the JNI functions of com.arcsoft.fullrelayjni.AudioBufferProxy and records the phone's
 * microphone for talk:
 * - Init makes a buffer for the sample rate and hands out its address as the handle (its head,
 *   audiobuffer.h, is what the session library reads the talk from); Uninit frees it.
 * - Start opens android.media.AudioRecord (microphone, mono, 16-bit PCM, the buffer's rate) and
 *   reads it on a thread in 20 ms frames, paced by the clock: it counts the bytes, keeps each
 *   frame's level (20 log10 of its RMS) and the loudest since Start and, once a recorder callback
 *   was added, hands each frame to JNICBAudioBuffer. Start gives -1 when the recorder does not
 *   open. Stop ends the thread and releases the recorder.
 * - Get_Recorder_Audio_Decibel gives the last frame's level (0 when not recording); the audio
 *   session id and voice conversion give 0; Get_Version gives the stand-in's version.
 */
#include <jni.h>
#include <pthread.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/time.h>
#include <unistd.h>

#include "audiobuffer.h"

/* android.media constants: MediaRecorder.AudioSource.MIC, CHANNEL_IN_MONO, ENCODING_PCM_16BIT */
#define SOURCE_MIC 1
#define CHANNEL_IN_MONO 16
#define ENCODING_PCM_16BIT 2
#define FRAME_MS 20

typedef struct {
    talk_buffer head;
    JavaVM *vm;
    /* the AudioRecord while started, and the proxy to call back once a callback was added */
    jobject recorder;
    jobject callback;
    volatile int running;
    pthread_t thread;
} audio_buffer;

static long long now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

/* 20 log10 of the frame's RMS (about: log2 with a straight line between powers of two). */
static int level(const int16_t *samples, int count) {
    double sum = 0, x;
    for (int i = 0; i < count; i++) {
        sum += (double) samples[i] * samples[i];
    }
    x = count > 0 ? sum / count : 0;
    if (x < 1) {
        return 0;
    }
    double log2 = 0;
    while (x >= 2) {
        x /= 2;
        log2++;
    }
    /* x is the mean square: 10 log10 of it */
    return (int) ((log2 + x - 1) * 3.0103 + 0.5);
}

static void *record(void *arg) {
    audio_buffer *b = arg;
    JNIEnv *env;
    (*b->vm)->AttachCurrentThread(b->vm, (void **) &env, NULL);
    jmethodID read = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, b->recorder), "read", "([BII)I");
    int frame = b->head.sample_rate / (1000 / FRAME_MS) * 2;
    jbyteArray data = (*env)->NewByteArray(env, frame);
    int16_t *samples = malloc(frame);
    long long start = now_ms(), read_total = 0;
    while (b->running) {
        int n = (*env)->CallIntMethod(env, b->recorder, read, data, 0, frame);
        if ((*env)->ExceptionCheck(env)) {
            (*env)->ExceptionClear(env);
            break;
        }
        if (n > 0) {
            (*env)->GetByteArrayRegion(env, data, 0, n, (jbyte *) samples);
            int db = level(samples, n / 2);
            b->head.decibel = db;
            if (db > b->head.loudest) {
                b->head.loudest = db;
            }
            __sync_add_and_fetch(&b->head.recorded, n);
            read_total += n;
            jobject callback = b->callback;
            if (callback != NULL) {
                jmethodID cb = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, callback), "JNICBAudioBuffer", "([BIII)V");
                (*env)->CallVoidMethod(env, callback, cb, data, 0, 0, n);
                (*env)->ExceptionClear(env);
            }
        }
        /* a microphone gives its samples in real time */
        long long due = start + read_total * 1000 / (b->head.sample_rate * 2) - now_ms();
        usleep((useconds_t) ((due > 0 ? due : n > 0 ? 0 : FRAME_MS) * 1000));
    }
    free(samples);
    (*env)->DeleteLocalRef(env, data);
    (*b->vm)->DetachCurrentThread(b->vm);
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_arcsoft_fullrelayjni_AudioBufferProxy_AM_1Audio_1Buffer_1Get_1Version(JNIEnv *env, jclass cls) {
    return (*env)->NewStringUTF(env, "audiobuffer 1.0.0-standin");
}

JNIEXPORT jlong JNICALL Java_com_arcsoft_fullrelayjni_AudioBufferProxy_AM_1Audio_1Buffer_1Init(
        JNIEnv *env, jobject self, jstring nickname, jint sampleRate, jlong frameNum, jlong flag) {
    audio_buffer *b = calloc(1, sizeof(audio_buffer));
    b->head.sample_rate = sampleRate;
    (*env)->GetJavaVM(env, &b->vm);
    return (jlong) (intptr_t) b;
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_AudioBufferProxy_AM_1Audio_1Buffer_1Start(
        JNIEnv *env, jobject self, jlong obj, jstring deviceHash) {
    audio_buffer *b = (audio_buffer *) (intptr_t) obj;
    if (b == NULL) {
        return -1;
    }
    if (b->running) {
        return 0;
    }
    jclass records = (*env)->FindClass(env, "android/media/AudioRecord");
    int size = (*env)->CallStaticIntMethod(env, records, (*env)->GetStaticMethodID(env, records, "getMinBufferSize", "(III)I"),
            b->head.sample_rate, CHANNEL_IN_MONO, ENCODING_PCM_16BIT);
    int frame = b->head.sample_rate / (1000 / FRAME_MS) * 2;
    jobject recorder = (*env)->NewObject(env, records, (*env)->GetMethodID(env, records, "<init>", "(IIIII)V"),
            SOURCE_MIC, b->head.sample_rate, CHANNEL_IN_MONO, ENCODING_PCM_16BIT, size > 4 * frame ? size : 4 * frame);
    if ((*env)->ExceptionCheck(env) || recorder == NULL) {
        (*env)->ExceptionClear(env);
        return -1;
    }
    /* AudioRecord.STATE_INITIALIZED */
    if ((*env)->CallIntMethod(env, recorder, (*env)->GetMethodID(env, records, "getState", "()I")) != 1) {
        (*env)->CallVoidMethod(env, recorder, (*env)->GetMethodID(env, records, "release", "()V"));
        return -1;
    }
    (*env)->CallVoidMethod(env, recorder, (*env)->GetMethodID(env, records, "startRecording", "()V"));
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        (*env)->CallVoidMethod(env, recorder, (*env)->GetMethodID(env, records, "release", "()V"));
        return -1;
    }
    b->recorder = (*env)->NewGlobalRef(env, recorder);
    b->head.loudest = 0;
    b->running = 1;
    pthread_create(&b->thread, NULL, record, b);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_AudioBufferProxy_AM_1Audio_1Buffer_1Stop(JNIEnv *env, jobject self, jlong obj) {
    audio_buffer *b = (audio_buffer *) (intptr_t) obj;
    if (b == NULL || !b->running) {
        return 0;
    }
    b->running = 0;
    pthread_join(b->thread, NULL);
    jclass records = (*env)->GetObjectClass(env, b->recorder);
    (*env)->CallVoidMethod(env, b->recorder, (*env)->GetMethodID(env, records, "stop", "()V"));
    (*env)->ExceptionClear(env);
    (*env)->CallVoidMethod(env, b->recorder, (*env)->GetMethodID(env, records, "release", "()V"));
    (*env)->DeleteGlobalRef(env, b->recorder);
    b->recorder = NULL;
    b->head.decibel = 0;
    return 0;
}

JNIEXPORT void JNICALL Java_com_arcsoft_fullrelayjni_AudioBufferProxy_AM_1Audio_1Buffer_1Add_1Recorder_1Callback(
        JNIEnv *env, jobject self, jlong obj, jboolean isCallbackPCM) {
    audio_buffer *b = (audio_buffer *) (intptr_t) obj;
    if (b == NULL) {
        return;
    }
    jobject old = b->callback;
    b->callback = isCallbackPCM ? (*env)->NewGlobalRef(env, self) : NULL;
    if (old != NULL) {
        (*env)->DeleteGlobalRef(env, old);
    }
}

JNIEXPORT jlong JNICALL Java_com_arcsoft_fullrelayjni_AudioBufferProxy_AM_1Audio_1Buffer_1Get_1Recorder_1Audio_1Decibel(
        JNIEnv *env, jobject self, jlong obj) {
    audio_buffer *b = (audio_buffer *) (intptr_t) obj;
    return b == NULL ? 0 : b->head.decibel;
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
    audio_buffer *b = (audio_buffer *) (intptr_t) obj;
    if (b != NULL) {
        Java_com_arcsoft_fullrelayjni_AudioBufferProxy_AM_1Audio_1Buffer_1Stop(env, self, obj);
        Java_com_arcsoft_fullrelayjni_AudioBufferProxy_AM_1Audio_1Buffer_1Add_1Recorder_1Callback(env, self, obj, JNI_FALSE);
        free(b);
    }
    return 0;
}
