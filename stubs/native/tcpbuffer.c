/*
 * Stand-in for the app's native relay/P2P transport library (libtcpbuffer), which no registry
 * serves. It holds the JNI functions of com.arcsoft.fullrelayjni.TCPBufferProxy. No relay runs
 * behind it: it plays the camera at the other end of each session itself, from a small state per
 * camera (device id) made on first use with plain defaults: a 32 GB SD card holding three
 * recordings made before it is first read (5 h to 4 h and 2 h to 1.5 h before, and one from a
 * minute before that is still recording, so it ends at the time asked), and the settings the app
 * sets.
 * - Init/Uninit, Set_Loglevel and the other setters succeed (0) and keep nothing.
 * - Create hands out non-zero handles from a counter and keeps, per handle, the camera the config
 *   names (dstdeviceid; none for the account's own relay connection) and the proxy object;
 *   Destroy forgets them.
 * - Send_Xmpprelaymsg answers the camera's XMPP reply at once through the proxy's
 *   JNICBCommonTCPBuffer (JNICBWebsocketTCPBuffer on the account's connection) as
 *   {"deviceid":camera,"relayxmppmsg":reply}; the reply carries the request's msgSession and
 *   responseRequest/responseSubRequest, response 0 and responseParams: a set (1793/x) keeps its
 *   requestParams and answers them; a query (1792/x) answers what the last set of x kept
 *   ({"value":0} before any); 1792/85 the SD card ([{"total","remain"}] in bytes), 1792/16 the
 *   camera's Wi-Fi ([{"ssid","signal","bConnected"}]), 1793/152 the live count (sessions now
 *   playing from this camera), 1793/87 formats the card ({"value":0}; from then on its sizes
 *   count only what was recorded after); any other request (update 4097, ...) {"value":0}.
 * - Get_Timeline_Section_List fills the OutTimeLineParam with the card's recordings that overlap
 *   the asked range and start before its cursor (llLastTime), newest first, a page at most;
 *   Query_SDCardInfo fills the SDCardUsage; Get_Thumbnail gives a plain 16x9 grey JPEG.
 * - Start_Playback starts (or, with playmode false, stops) the session's stream: live with time
 *   0, else the card's recording from that time, and logs it to stderr ("tcpbuffer: <camera>
 *   streams live 0" or "... streams the card from <time>"); Get_IPCameTime gives the time of the
 *   picture now streaming (0 when stopped). Ctrl, suspend, reconnect and the other sends answer 0.
 * - Get_Devicelist gives an empty array (no LAN devices); Add_Ext_CommonCb gives true;
 *   Get_Version gives the stand-in's version.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <string.h>
#include <sys/time.h>

#define MINUTE 60000LL
#define HOUR (60 * MINUTE)
#define SD_TOTAL (32LL << 30)
/* bytes a second of recording takes on the card */
#define SD_RATE 65536LL
#define MAX_CAMERAS 32
#define MAX_SETTINGS 64
#define MAX_SESSIONS 256

typedef struct {
    int sub;
    char params[512];
} setting;

typedef struct {
    char id[64];
    /* when the card was first read, 0 before */
    long long since;
    /* when the card was last formatted, 0 never: what was recorded before is gone */
    long long formatted;
    int nsettings;
    setting settings[MAX_SETTINGS];
} camera;

typedef struct {
    jlong handle;
    char device[64];
    jobject proxy;
    int playing;
    long long from;
    long long started;
} session;

/* The card's recordings, as offsets from the camera's first use; end 0: still recording. */
static const long long RECORDINGS[][2] = {{-5 * HOUR, -4 * HOUR}, {-2 * HOUR, -90 * MINUTE}, {-MINUTE, 0}};
#define NRECORDINGS 3

static const unsigned char JPEG[] = {
    0xff,0xd8,0xff,0xe0,0x00,0x10,0x4a,0x46,0x49,0x46,0x00,0x01,0x02,0x00,0x00,0x01,
    0x00,0x01,0x00,0x00,0xff,0xdb,0x00,0x43,0x00,0x08,0x06,0x06,0x07,0x06,0x05,0x08,
    0x07,0x07,0x07,0x09,0x09,0x08,0x0a,0x0c,0x14,0x0d,0x0c,0x0b,0x0b,0x0c,0x19,0x12,
    0x13,0x0f,0x14,0x1d,0x1a,0x1f,0x1e,0x1d,0x1a,0x1c,0x1c,0x20,0x24,0x2e,0x27,0x20,
    0x22,0x2c,0x23,0x1c,0x1c,0x28,0x37,0x29,0x2c,0x30,0x31,0x34,0x34,0x34,0x1f,0x27,
    0x39,0x3d,0x38,0x32,0x3c,0x2e,0x33,0x34,0x32,0xff,0xc0,0x00,0x0b,0x08,0x00,0x09,
    0x00,0x10,0x01,0x01,0x11,0x00,0xff,0xc4,0x00,0x1f,0x00,0x00,0x01,0x05,0x01,0x01,
    0x01,0x01,0x01,0x01,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x01,0x02,0x03,0x04,
    0x05,0x06,0x07,0x08,0x09,0x0a,0x0b,0xff,0xc4,0x00,0xb5,0x10,0x00,0x02,0x01,0x03,
    0x03,0x02,0x04,0x03,0x05,0x05,0x04,0x04,0x00,0x00,0x01,0x7d,0x01,0x02,0x03,0x00,
    0x04,0x11,0x05,0x12,0x21,0x31,0x41,0x06,0x13,0x51,0x61,0x07,0x22,0x71,0x14,0x32,
    0x81,0x91,0xa1,0x08,0x23,0x42,0xb1,0xc1,0x15,0x52,0xd1,0xf0,0x24,0x33,0x62,0x72,
    0x82,0x09,0x0a,0x16,0x17,0x18,0x19,0x1a,0x25,0x26,0x27,0x28,0x29,0x2a,0x34,0x35,
    0x36,0x37,0x38,0x39,0x3a,0x43,0x44,0x45,0x46,0x47,0x48,0x49,0x4a,0x53,0x54,0x55,
    0x56,0x57,0x58,0x59,0x5a,0x63,0x64,0x65,0x66,0x67,0x68,0x69,0x6a,0x73,0x74,0x75,
    0x76,0x77,0x78,0x79,0x7a,0x83,0x84,0x85,0x86,0x87,0x88,0x89,0x8a,0x92,0x93,0x94,
    0x95,0x96,0x97,0x98,0x99,0x9a,0xa2,0xa3,0xa4,0xa5,0xa6,0xa7,0xa8,0xa9,0xaa,0xb2,
    0xb3,0xb4,0xb5,0xb6,0xb7,0xb8,0xb9,0xba,0xc2,0xc3,0xc4,0xc5,0xc6,0xc7,0xc8,0xc9,
    0xca,0xd2,0xd3,0xd4,0xd5,0xd6,0xd7,0xd8,0xd9,0xda,0xe1,0xe2,0xe3,0xe4,0xe5,0xe6,
    0xe7,0xe8,0xe9,0xea,0xf1,0xf2,0xf3,0xf4,0xf5,0xf6,0xf7,0xf8,0xf9,0xfa,0xff,0xda,
    0x00,0x08,0x01,0x01,0x00,0x00,0x3f,0x00,0x28,0xa2,0x8a,0xff,0xd9
};

static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static camera cameras[MAX_CAMERAS];
static int ncameras = 0;
static session sessions[MAX_SESSIONS];
static jlong next_handle = 0;

static jlong new_handle(void) {
    return __sync_add_and_fetch(&next_handle, 1);
}

static long long now_ms(void) {
    struct timeval tv;
    gettimeofday(&tv, NULL);
    return (long long) tv.tv_sec * 1000 + tv.tv_usec / 1000;
}

/* The camera with the id, made with the defaults on first use (lock held); NULL for no id. */
static camera *camera_of(const char *id) {
    if (id == NULL || id[0] == 0) {
        return NULL;
    }
    for (int i = 0; i < ncameras; i++) {
        if (strcmp(cameras[i].id, id) == 0) {
            return &cameras[i];
        }
    }
    if (ncameras == MAX_CAMERAS) {
        return NULL;
    }
    camera *c = &cameras[ncameras++];
    memset(c, 0, sizeof(*c));
    snprintf(c->id, sizeof(c->id), "%s", id);
    return c;
}

/* The camera's recording i as start and end at the time now. */
static void recording(camera *c, int i, long long now, long long *start, long long *end) {
    if (c->since == 0) {
        c->since = now;
    }
    *start = c->since + RECORDINGS[i][0];
    *end = RECORDINGS[i][1] == 0 ? now : c->since + RECORDINGS[i][1];
}

static long long sd_used(camera *c, long long now) {
    long long used = 0;
    for (int i = 0; i < NRECORDINGS; i++) {
        long long start, end;
        recording(c, i, now, &start, &end);
        start = start < c->formatted ? c->formatted : start;
        used += end > start ? (end - start) / 1000 * SD_RATE : 0;
    }
    return used;
}

static session *session_of(jlong handle) {
    for (int i = 0; i < MAX_SESSIONS; i++) {
        if (sessions[i].handle == handle && handle != 0) {
            return &sessions[i];
        }
    }
    return NULL;
}

static void copy_string(JNIEnv *env, jstring s, char *out, size_t size) {
    out[0] = 0;
    if (s != NULL) {
        const char *chars = (*env)->GetStringUTFChars(env, s, NULL);
        snprintf(out, size, "%s", chars);
        (*env)->ReleaseStringUTFChars(env, s, chars);
    }
}

/* ---- a little JSON: the value after "key": in the text, and its length ---- */

static const char *json_value(const char *json, const char *key) {
    char pattern[64];
    snprintf(pattern, sizeof(pattern), "\"%s\"", key);
    const char *p = strstr(json, pattern);
    if (p == NULL) {
        return NULL;
    }
    p += strlen(pattern);
    while (*p == ' ' || *p == ':') {
        p++;
    }
    return p;
}

static size_t json_length(const char *p) {
    const char *q = p;
    int depth = 0, in_string = 0;
    for (; *q; q++) {
        if (in_string) {
            if (*q == '\\' && q[1]) {
                q++;
            } else if (*q == '"') {
                in_string = 0;
                if (depth == 0) {
                    return q - p + 1;
                }
            }
        } else if (*q == '"') {
            in_string = 1;
        } else if (*q == '{' || *q == '[') {
            depth++;
        } else if (*q == '}' || *q == ']') {
            if (depth == 0) {
                break;
            }
            if (--depth == 0) {
                return q - p + 1;
            }
        } else if (depth == 0 && (*q == ',' || *q == ' ')) {
            break;
        }
    }
    return q - p;
}

static int json_int(const char *json, const char *key, int fallback) {
    const char *p = json_value(json, key);
    int value;
    return p != NULL && sscanf(p, "%d", &value) == 1 ? value : fallback;
}

/* The camera's answer (responseParams) to request/sub with the request's params (lock held). */
static void answer(camera *c, const char *device, int request, int sub, const char *params, char *out, size_t size) {
    long long now = now_ms();
    snprintf(out, size, "{\"value\":0}");
    if (request == 0x701 && sub == 152) {
        int playing = 0;
        for (int i = 0; i < MAX_SESSIONS; i++) {
            playing += sessions[i].handle != 0 && sessions[i].playing && strcmp(sessions[i].device, device) == 0;
        }
        snprintf(out, size, "{\"P2P_live_count\":0,\"Relay_live_count\":%d,\"Max_count\":4}", playing);
    } else if (request == 0x701 && sub == 87) {
        /* format: the card is emptied of what it held (its sizes say so) */
        c->formatted = now;
    } else if (request == 0x701) {
        setting *kept = NULL;
        for (int i = 0; i < c->nsettings; i++) {
            if (c->settings[i].sub == sub) {
                kept = &c->settings[i];
            }
        }
        if (kept == NULL && c->nsettings < MAX_SETTINGS) {
            kept = &c->settings[c->nsettings++];
            kept->sub = sub;
        }
        if (kept != NULL) {
            snprintf(kept->params, sizeof(kept->params), "%s", params);
        }
        snprintf(out, size, "%s", params);
    } else if (request == 0x700 && sub == 85) {
        snprintf(out, size, "[{\"total\":\"%lld\",\"remain\":\"%lld\"}]", SD_TOTAL, SD_TOTAL - sd_used(c, now));
    } else if (request == 0x700 && sub == 16) {
        snprintf(out, size, "[{\"bssid\":\"\",\"ssid\":\"Home\",\"signal\":-50,\"encryption\":\"WPA2\",\"bConnected\":1}]");
    } else if (request == 0x700) {
        for (int i = 0; i < c->nsettings; i++) {
            if (c->settings[i].sub == sub) {
                snprintf(out, size, "%s", c->settings[i].params);
            }
        }
    }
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
    jlong handle = new_handle();
    jfieldID field = (*env)->GetFieldID(env, (*env)->GetObjectClass(env, config), "dstdeviceid", "Ljava/lang/String;");
    pthread_mutex_lock(&lock);
    session *s = NULL;
    for (int i = 0; i < MAX_SESSIONS && s == NULL; i++) {
        if (sessions[i].handle == 0) {
            s = &sessions[i];
        }
    }
    if (s != NULL) {
        memset(s, 0, sizeof(*s));
        s->handle = handle;
        copy_string(env, (jstring) (*env)->GetObjectField(env, config, field), s->device, sizeof(s->device));
        s->proxy = (*env)->NewGlobalRef(env, self);
    }
    pthread_mutex_unlock(&lock);
    return handle;
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Send_1Xmpprelaymsg(
        JNIEnv *env, jobject self, jlong obj, jstring dstdeviceid, jstring buffer, jboolean forward, jint service,
        jboolean priority, jint stream, jint bodylen, jboolean relay, jint videochannelid, jstring payloadtype,
        jstring flowinfo, jint timeout) {
    char device[64], params[512], reply[2048], wrapped[4096];
    const char *msg = (*env)->GetStringUTFChars(env, buffer, NULL);
    const char *p = json_value(msg, "requestParams");
    int msg_session = json_int(msg, "msgSession", 0), request = json_int(msg, "request", -1);
    int sub = json_int(msg, "subRequest", -1);
    snprintf(params, sizeof(params), "%.*s", p == NULL ? 2 : (int) json_length(p), p == NULL ? "{}" : p);
    (*env)->ReleaseStringUTFChars(env, buffer, msg);
    copy_string(env, dstdeviceid, device, sizeof(device));

    pthread_mutex_lock(&lock);
    session *s = session_of(obj);
    camera *c = camera_of(device);
    jobject proxy = s == NULL ? NULL : s->proxy;
    int websocket = s != NULL && s->device[0] == 0;
    char content[1024];
    if (c != NULL) {
        answer(c, device, request, sub, params, content, sizeof(content));
    }
    pthread_mutex_unlock(&lock);
    if (proxy == NULL || c == NULL) {
        return -1;
    }
    snprintf(reply, sizeof(reply), "{\"msgSession\":%d,\"msgSequence\":1,\"msgCategory\":\"camera\",\"msgTimeStamp\":%lld,"
            "\"msgContent\":{\"response\":0,\"responseRequest\":%d,\"responseSubRequest\":%d,\"responseParams\":%s}}",
            msg_session, now_ms(), request, sub, content);
    /* the reply goes as a JSON string inside the relay's message */
    size_t n = snprintf(wrapped, sizeof(wrapped), "{\"deviceid\":\"%s\",\"relayxmppmsg\":\"", device);
    for (const char *q = reply; *q && n + 4 < sizeof(wrapped); q++) {
        if (*q == '"' || *q == '\\') {
            wrapped[n++] = '\\';
        }
        wrapped[n++] = *q;
    }
    snprintf(wrapped + n, sizeof(wrapped) - n, "\"}");
    jmethodID cb = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, proxy),
            websocket ? "JNICBWebsocketTCPBuffer" : "JNICBCommonTCPBuffer", "(Ljava/lang/String;J)V");
    jstring text = (*env)->NewStringUTF(env, wrapped);
    (*env)->CallVoidMethod(env, proxy, cb, text, (jlong) 0);
    (*env)->DeleteLocalRef(env, text);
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
    jbyteArray image = (*env)->NewByteArray(env, sizeof(JPEG));
    (*env)->SetByteArrayRegion(env, image, 0, sizeof(JPEG), (const jbyte *) JPEG);
    return image;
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
    /* listener is the InTimeLineParam asked, userData the OutTimeLineParam to fill */
    jclass in_class = (*env)->GetObjectClass(env, listener), out_class = (*env)->GetObjectClass(env, userData);
    jclass section_class = (*env)->FindClass(env, "com/arcsoft/fullrelayjni/TimelineDef$SectionInfo");
    jstring id = (jstring) (*env)->GetObjectField(env, listener, (*env)->GetFieldID(env, in_class, "szDeviveID", "Ljava/lang/String;"));
    long long from = (*env)->GetLongField(env, listener, (*env)->GetFieldID(env, in_class, "llStartTime", "J"));
    long long to = (*env)->GetLongField(env, listener, (*env)->GetFieldID(env, in_class, "llEndTime", "J"));
    long long cursor = (*env)->GetLongField(env, listener, (*env)->GetFieldID(env, in_class, "llLastTime", "J"));
    long long page = (*env)->GetLongField(env, listener, (*env)->GetFieldID(env, in_class, "llPageSize", "J"));
    char device[64];
    long long starts[NRECORDINGS], ends[NRECORDINGS];
    int found = 0, more = 0;
    copy_string(env, id, device, sizeof(device));
    if (cursor <= 0) {
        cursor = to;
    }
    pthread_mutex_lock(&lock);
    camera *c = camera_of(device);
    long long now = now_ms();
    for (int i = NRECORDINGS - 1; c != NULL && i >= 0; i--) {
        long long start, end;
        recording(c, i, now, &start, &end);
        if (start < cursor && end > from) {
            if (found == page) {
                more = 1;
            } else {
                starts[found] = start;
                ends[found++] = end;
            }
        }
    }
    pthread_mutex_unlock(&lock);
    if (c == NULL) {
        return -1;
    }

    jobjectArray list = NULL;
    if (found > 0) {
        list = (*env)->NewObjectArray(env, found, section_class, NULL);
        jmethodID init = (*env)->GetMethodID(env, section_class, "<init>", "()V");
        for (int i = 0; i < found; i++) {
            char section_id[32];
            jobject section = (*env)->NewObject(env, section_class, init);
            snprintf(section_id, sizeof(section_id), "%lld", starts[i]);
            (*env)->SetObjectField(env, section, (*env)->GetFieldID(env, section_class, "szSectionId", "Ljava/lang/String;"),
                    (*env)->NewStringUTF(env, section_id));
            (*env)->SetLongField(env, section, (*env)->GetFieldID(env, section_class, "llStartTime", "J"), starts[i]);
            (*env)->SetLongField(env, section, (*env)->GetFieldID(env, section_class, "llEndTime", "J"), ends[i]);
            (*env)->SetObjectArrayElement(env, list, i, section);
            (*env)->DeleteLocalRef(env, section);
        }
    }
    (*env)->SetObjectField(env, userData, (*env)->GetFieldID(env, out_class, "szDeviveID", "Ljava/lang/String;"), id);
    (*env)->SetLongField(env, userData, (*env)->GetFieldID(env, out_class, "llStartTime", "J"), found > 0 ? starts[found - 1] : 0);
    (*env)->SetLongField(env, userData, (*env)->GetFieldID(env, out_class, "llEndTime", "J"), found > 0 ? ends[0] : 0);
    (*env)->SetLongField(env, userData, (*env)->GetFieldID(env, out_class, "llPageSize", "J"), found);
    (*env)->SetBooleanField(env, userData, (*env)->GetFieldID(env, out_class, "bHasMore", "Z"), more ? JNI_TRUE : JNI_FALSE);
    (*env)->SetObjectField(env, userData, (*env)->GetFieldID(env, out_class, "szDownloadServer", "Ljava/lang/String;"),
            (*env)->NewStringUTF(env, ""));
    (*env)->SetObjectField(env, userData, (*env)->GetFieldID(env, out_class, "sectionInfo", "[Lcom/arcsoft/fullrelayjni/TimelineDef$SectionInfo;"), list);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Send_1Servermsg(
        JNIEnv *env, jobject self, jlong obj, jstring message, jint serverid, jint timeout) {
    return 0;
}

JNIEXPORT void JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Start_1Playback(
        JNIEnv *env, jobject self, jlong obj, jboolean playmode, jlong time, jint eventId, jstring friendId,
        jstring fileData) {
    pthread_mutex_lock(&lock);
    session *s = session_of(obj);
    if (s != NULL) {
        s->playing = playmode;
        s->from = time;
        s->started = now_ms();
        if (playmode) {
            fprintf(stderr, "tcpbuffer: %s streams %s %lld\n", s->device, time > 0 ? "the card from" : "live", (long long) time);
        }
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Start_1Playback_1Speed(
        JNIEnv *env, jobject self, jlong obj, jboolean playmode, jlong time, jint eventId, jstring friendId,
        jstring fileData, jint playSpeedValue) {
    Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Start_1Playback(env, self, obj, playmode, time, eventId,
            friendId, fileData);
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
    pthread_mutex_lock(&lock);
    session *s = session_of(obj);
    long long now = now_ms(), time = 0;
    if (s != NULL && s->playing) {
        time = s->from > 0 ? s->from + now - s->started : now;
    }
    pthread_mutex_unlock(&lock);
    return time;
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
    pthread_mutex_lock(&lock);
    session *s = session_of(obj);
    if (s != NULL) {
        (*env)->DeleteGlobalRef(env, s->proxy);
        memset(s, 0, sizeof(*s));
    }
    pthread_mutex_unlock(&lock);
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
    /* listener is the SDCardUsage to fill */
    jclass usage = (*env)->GetObjectClass(env, listener);
    pthread_mutex_lock(&lock);
    session *s = session_of(obj);
    camera *c = s == NULL ? NULL : camera_of(s->device);
    long long used = c == NULL ? 0 : sd_used(c, now_ms());
    pthread_mutex_unlock(&lock);
    if (c == NULL) {
        return -1;
    }
    (*env)->SetLongField(env, listener, (*env)->GetFieldID(env, usage, "totalsize", "J"), SD_TOTAL);
    (*env)->SetLongField(env, listener, (*env)->GetFieldID(env, usage, "freesize", "J"), SD_TOTAL - used);
    (*env)->SetBooleanField(env, listener, (*env)->GetFieldID(env, usage, "iswriting", "Z"), JNI_TRUE);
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
