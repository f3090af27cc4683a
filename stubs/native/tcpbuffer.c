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
 *   requestParams and answers them (logged "tcpbuffer: <camera> sets <x> <params>"); a query (1792/x) answers what the last set of x kept
 *   ({"value":0} before any); 1792/85 the SD card ([{"total","remain"}] in bytes), 1792/16 the
 *   Wi-Fi networks it sees ([{"bssid","ssid","signal","encryption","bConnected"}], see NETWORKS);
 *   1793/17 joins the network of that list its "ssid" names (logged "tcpbuffer: <camera> joins
 *   Wi-Fi <ssid>"), then tells it is online again ({"action":"online","deviceid"} after the reply),
 *   or refuses a network not in the list (response -1); 1792/106 the battery ({"battery":0, not
 *   low, "percent"}), 1792/109 the Wi-Fi strength ({"strength"} in dBm), 1792/131 the 4G signal
 *   ({"value"}, a level); 1793/152 the live
 *   count (sessions now playing from this camera); the pan/tilt head (see ptz_answer: a step, home, a position set,
 *   read back with 1792/81 as {"pan","tilt"}, each logged to stderr as "tcpbuffer: <camera> ptz
 *   <request>/<sub> <params>: pan <p> tilt <t>"); 1793/87 formats the card ({"value":0}; from
 *   then on its sizes count only what was recorded after); any other request {"value":0}.
 * - A firmware update (4097) fetches the image from the request's url (plain HTTP GET): the
 *   camera answers 0 once the fetch is under way (0xC0000102, failed, if it can't start), then
 *   {size, totalSize} for each piece read, then the new version {newServiceVersion} (0xC0000104)
 *   or 0xC0000102 for an image not fully read, each as a 4097 reply on its own thread; after a
 *   new version the camera, restarted, reports itself back (request 4098, {"value":0}).
 * - Get_Timeline_Section_List fills the OutTimeLineParam with the card's recordings that overlap
 *   the asked range and start before its cursor (llLastTime), newest first, a page at most;
 *   Query_SDCardInfo fills the SDCardUsage; Get_Thumbnail gives a plain 16x9 grey JPEG.
 * - Start_Playback starts (or, with playmode false, stops) the session's stream: live with time
 *   0, else the card's recording from that time, and logs it to stderr ("tcpbuffer: <camera>
 *   streams live 0" or "... streams the card from <time>"); Get_IPCameTime gives the time of the
 *   picture now streaming (0 when stopped). Ctrl, suspend, reconnect and the other sends answer 0.
 * - Add_Audiobuffer gives the session the app's talk: the audio buffer (audiobuffer.c, its handle
 *   the address of its head) whose recording the camera hears until Remove_Audiobuffer, which logs
 *   what it heard ("tcpbuffer: <camera> heard talk: <bytes> bytes, <ms> ms at <rate> Hz, loudest
 *   <dB> dB").
 * - Get_Devicelist gives an empty array (no LAN devices); Add_Ext_CommonCb gives true;
 *   Get_Version gives the stand-in's version.
 */
#define _GNU_SOURCE
#include <arpa/inet.h>
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/time.h>
#include <unistd.h>

#include "audiobuffer.h"

#define MINUTE 60000LL
#define HOUR (60 * MINUTE)
#define SD_TOTAL (32LL << 30)
/* bytes a second of recording takes on the card */
#define SD_RATE 65536LL
/* the battery's charge in percent, the Wi-Fi signal in dBm and the 4G signal level a camera reports */
#define BATTERY_PERCENT 80
#define WIFI_SIGNAL -50
#define G4_SIGNAL 3
#define MAX_CAMERAS 32
#define MAX_SETTINGS 64
#define MAX_SESSIONS 256
/* the pan/tilt range, its home in the middle, and a move with no step given */
#define PTZ_MAX 1000000
#define PTZ_STEP 50000

typedef struct {
    int sub;
    char params[512];
} setting;

typedef struct {
    char id[64];
    /* when the card was first read, 0 before */
    long long since;
    /* the pan/tilt head's position, 0..PTZ_MAX each, once homed (home in the middle) */
    int pan, tilt, homed;
    /* when the card was last formatted, 0 never: what was recorded before is gone */
    long long formatted;
    /* the network of NETWORKS the camera is on */
    int wifi;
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
    /* the talk the camera hears, and how much of its recording there was before */
    talk_buffer *talk;
    long long talk_from;
} session;

/* The Wi-Fi networks every camera sees (signal as a level 0..5), the first one joined at start. */
static const struct {
    const char *bssid, *ssid, *encryption;
    int signal;
} NETWORKS[] = {{"00:11:22:33:44:01", "Home", "WPA2", 4}, {"00:11:22:33:44:02", "Office", "WPA2", 2}};
#define NNETWORKS 2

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

static int clamp_ptz(int value) {
    return value < 0 ? 0 : value > PTZ_MAX ? PTZ_MAX : value;
}

/*
 * The pan/tilt head (lock held): 1793/5 moves a step (value 1 right, 2 left, 3 down, 4 up, by
 * "step" or PTZ_STEP) or goes home (value 0), 1793/81 goes to the pan and tilt given, 1792/81
 * reads the position, 1793/82 (continuous move or zoom) only answers its params; each is logged.
 * Returns 0 for any other request.
 */
static int ptz_answer(camera *c, int request, int sub, const char *params, char *out, size_t size) {
    if ((sub != 5 && sub != 81 && sub != 82) || (request != 0x700 && request != 0x701)) {
        return 0;
    }
    if (!c->homed) {
        c->pan = c->tilt = PTZ_MAX / 2;
        c->homed = 1;
    }
    if (sub == 82) {
        fprintf(stderr, "tcpbuffer: %s ptz %d/%d %s\n", c->id, request, sub, params);
        snprintf(out, size, "%s", params);
        return 1;
    }
    if (request == 0x701 && sub == 5) {
        int direction = json_int(params, "value", 0), step = json_int(params, "step", PTZ_STEP);
        c->pan = direction == 0 ? PTZ_MAX / 2 : clamp_ptz(c->pan + (direction == 1 ? step : direction == 2 ? -step : 0));
        c->tilt = direction == 0 ? PTZ_MAX / 2 : clamp_ptz(c->tilt + (direction == 3 ? step : direction == 4 ? -step : 0));
    } else if (request == 0x701) {
        c->pan = clamp_ptz(json_int(params, "pan", c->pan));
        c->tilt = clamp_ptz(json_int(params, "tilt", c->tilt));
    }
    fprintf(stderr, "tcpbuffer: %s ptz %d/%d %s: pan %d tilt %d\n", c->id, request, sub, params, c->pan, c->tilt);
    snprintf(out, size, "{\"pan\":%d,\"tilt\":%d}", c->pan, c->tilt);
    return 1;
}

/* The camera's answer (responseParams) to request/sub with the request's params (lock held); gives
 * the response code. */
static int answer(camera *c, const char *device, int request, int sub, const char *params, char *out, size_t size) {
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
    } else if (request == 0x701 && sub == 17) {
        /* join a network: only one of its list (by name), else refused (-1) */
        const char *ssid = json_value(params, "ssid");
        for (int i = 0; i < NNETWORKS; i++) {
            size_t n = strlen(NETWORKS[i].ssid);
            if (ssid != NULL && strncmp(ssid + 1, NETWORKS[i].ssid, n) == 0 && ssid[n + 1] == '"') {
                c->wifi = i;
                fprintf(stderr, "tcpbuffer: %s joins Wi-Fi %s\n", c->id, NETWORKS[i].ssid);
                return 0;
            }
        }
        fprintf(stderr, "tcpbuffer: %s has no Wi-Fi %s\n", c->id, params);
        return -1;
    } else if (ptz_answer(c, request, sub, params, out, size)) {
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
        fprintf(stderr, "tcpbuffer: %s sets %d %s\n", c->id, sub, params);
        snprintf(out, size, "%s", params);
    } else if (request == 0x700 && sub == 85) {
        snprintf(out, size, "[{\"total\":\"%lld\",\"remain\":\"%lld\"}]", SD_TOTAL, SD_TOTAL - sd_used(c, now));
    } else if (request == 0x700 && sub == 106) {
        snprintf(out, size, "{\"battery\":0,\"percent\":%d}", BATTERY_PERCENT);
    } else if (request == 0x700 && sub == 109) {
        snprintf(out, size, "{\"strength\":%d}", WIFI_SIGNAL);
    } else if (request == 0x700 && sub == 131) {
        snprintf(out, size, "{\"value\":%d}", G4_SIGNAL);
    } else if (request == 0x700 && sub == 16) {
        size_t n = snprintf(out, size, "[");
        for (int i = 0; i < NNETWORKS && n < size; i++) {
            n += snprintf(out + n, size - n, "%s{\"bssid\":\"%s\",\"ssid\":\"%s\",\"signal\":%d,\"encryption\":\"%s\",\"bConnected\":%d}",
                    i == 0 ? "" : ",", NETWORKS[i].bssid, NETWORKS[i].ssid, NETWORKS[i].signal, NETWORKS[i].encryption, i == c->wifi);
        }
        if (n < size) {
            snprintf(out + n, size - n, "]");
        }
    } else if (request == 0x700) {
        for (int i = 0; i < c->nsettings; i++) {
            if (c->settings[i].sub == sub) {
                snprintf(out, size, "%s", c->settings[i].params);
            }
        }
    }
    return 0;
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

/* ---- a firmware update (4097): the camera fetches the image from the request's url ---- */


typedef struct {
    jobject proxy;
    int websocket;
    char device[64];
    int msg_session;
    char url[256];
    char version[64];
    int fd;
    long total;
} update;

static JavaVM *vm;

/*
 * Sends the camera's message to the app: its content in the XMPP envelope with the request's
 * msgSession, as a JSON string inside the relay's message, through the proxy's callback
 * (JNICBWebsocketTCPBuffer on the account's connection).
 */
static void relay_message(JNIEnv *env, jobject proxy, int websocket, const char *device, int msg_session, const char *content) {
    char reply[2048], wrapped[4096];
    snprintf(reply, sizeof(reply), "{\"msgSession\":%d,\"msgSequence\":1,\"msgCategory\":\"camera\",\"msgTimeStamp\":%lld,"
            "\"msgContent\":%s}", msg_session, now_ms(), content);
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
}

/* Sends the camera's update report (responseRequest 4097) with the response code and params. */
static void update_report(JNIEnv *env, update *u, int response, const char *params) {
    char content[512];
    snprintf(content, sizeof(content), "{\"response\":%d,\"responseRequest\":4097,\"responseParams\":%s}", response, params);
    relay_message(env, u->proxy, u->websocket, u->device, u->msg_session, content);
}

/* Opens an HTTP GET of the url (http://host:port/path) and reads past the headers; the socket, or
 * -1, and the body's length in *length. */
static int http_get(const char *url, long *length) {
    char host[64], path[200], request[512], head[2048];
    int port = 80;
    if (sscanf(url, "http://%63[^:/]:%d%199s", host, &port, path) != 3 && sscanf(url, "http://%63[^:/]%199s", host, path) != 2) {
        return -1;
    }
    struct sockaddr_in addr = {0};
    addr.sin_family = AF_INET;
    addr.sin_port = htons(port);
    int fd = socket(AF_INET, SOCK_STREAM, 0);
    if (fd < 0 || inet_pton(AF_INET, host, &addr.sin_addr) != 1 || connect(fd, (struct sockaddr *) &addr, sizeof(addr)) != 0) {
        if (fd >= 0) {
            close(fd);
        }
        return -1;
    }
    int n = snprintf(request, sizeof(request), "GET %s HTTP/1.0\r\nHost: %s:%d\r\n\r\n", path, host, port);
    size_t got = 0;
    if (write(fd, request, n) != n) {
        close(fd);
        return -1;
    }
    /* the headers, a byte at a time up to the blank line */
    while (got + 1 < sizeof(head) && read(fd, head + got, 1) == 1) {
        head[++got] = 0;
        if (got >= 4 && strcmp(head + got - 4, "\r\n\r\n") == 0) {
            break;
        }
    }
    const char *cl = strcasestr(head, "Content-Length:");
    if (strncmp(head, "HTTP/1.1 200", 12) != 0 || cl == NULL) {
        close(fd);
        return -1;
    }
    *length = atol(cl + 15);
    return fd;
}

/* The update: the download's progress ({size, totalSize} at each piece read), then the end: the
 * new version installed (0xC0000104), or a failed download (0xC0000102). */
static void *run_update(void *arg) {
    update *u = arg;
    JNIEnv *env;
    (*vm)->AttachCurrentThread(vm, (void **) &env, NULL);
    char content[256], piece[1024];
    long total = u->total, size = 0;
    int fd = u->fd;
    ssize_t n = 0;
    while (size < total && (n = read(fd, piece, sizeof(piece))) > 0) {
        size += n;
        snprintf(content, sizeof(content), "{\"size\":%ld,\"totalSize\":%ld}", size, total);
        update_report(env, u, 0, content);
    }
    close(fd);
    int done = total > 0 && size == total;
    fprintf(stderr, "tcpbuffer: %s fetched %ld of %ld bytes of firmware %s\n", u->device, size, total, u->version);
    snprintf(content, sizeof(content), "{\"newServiceVersion\":\"%s\"}", u->version);
    update_report(env, u, done ? (int) 0xC0000104 : (int) 0xC0000102, content);
    if (done) {
        /* the camera restarts on its new firmware and reports itself back (4098, value 0) */
        relay_message(env, u->proxy, u->websocket, u->device, u->msg_session, "{\"request\":4098,\"requestParams\":{\"value\":0}}");
    }
    (*env)->DeleteGlobalRef(env, u->proxy);
    (*vm)->DetachCurrentThread(vm);
    free(u);
    return NULL;
}

static void start_update(JNIEnv *env, jobject proxy, int websocket, const char *device, int msg_session, const char *params) {
    const char *url = json_value(params, "url"), *version = json_value(params, "newServiceVersion");
    update *u = calloc(1, sizeof(update));
    (*env)->GetJavaVM(env, &vm);
    u->proxy = (*env)->NewGlobalRef(env, proxy);
    u->websocket = websocket;
    u->msg_session = msg_session;
    snprintf(u->device, sizeof(u->device), "%s", device);
    /* the url's JSON string, its escapes (\/) undone */
    for (size_t i = 0, n = 0; url != NULL && url[0] == '"' && url[i + 1] && url[i + 1] != '"' && n + 1 < sizeof(u->url); i++) {
        if (url[i + 1] == '\\') {
            i++;
        }
        u->url[n++] = url[i + 1];
    }
    if (version != NULL) {
        sscanf(version, "\"%63[^\"]", u->version);
    }
    /* the update is taken (0) once the image can be fetched, else refused (0xC0000102) */
    u->fd = http_get(u->url, &u->total);
    update_report(env, u, u->fd >= 0 ? 0 : (int) 0xC0000102, "{\"size\":0,\"totalSize\":0}");
    if (u->fd < 0) {
        fprintf(stderr, "tcpbuffer: %s can't fetch firmware from %s\n", u->device, u->url);
        (*env)->DeleteGlobalRef(env, u->proxy);
        free(u);
        return;
    }
    pthread_t thread;
    pthread_create(&thread, NULL, run_update, u);
    pthread_detach(thread);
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
    int response = 0;
    if (c != NULL) {
        response = answer(c, device, request, sub, params, content, sizeof(content));
    }
    pthread_mutex_unlock(&lock);
    if (proxy == NULL || c == NULL) {
        return -1;
    }
    if (request == 4097) {
        start_update(env, proxy, websocket, device, msg_session, params);
        return 0;
    }
    snprintf(reply, sizeof(reply), "{\"response\":%d,\"responseRequest\":%d,\"responseSubRequest\":%d,\"responseParams\":%s}",
            response, request, sub, content);
    relay_message(env, proxy, websocket, device, msg_session, reply);
    if (request == 0x701 && sub == 17 && response == 0) {
        /* on the new network the camera comes back online */
        snprintf(wrapped, sizeof(wrapped), "{\"deviceid\":\"%s\",\"relayxmppmsg\":\"{\\\"action\\\":\\\"online\\\",\\\"deviceid\\\":\\\"%s\\\"}\"}", device, device);
        jmethodID cb = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, proxy),
                websocket ? "JNICBWebsocketTCPBuffer" : "JNICBCommonTCPBuffer", "(Ljava/lang/String;J)V");
        jstring text = (*env)->NewStringUTF(env, wrapped);
        (*env)->CallVoidMethod(env, proxy, cb, text, (jlong) 0);
        (*env)->DeleteLocalRef(env, text);
    }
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
    pthread_mutex_lock(&lock);
    session *s = session_of(obj);
    if (s != NULL && audiobufferobj != 0) {
        s->talk = (talk_buffer *) (intptr_t) audiobufferobj;
        s->talk_from = s->talk->recorded;
    }
    pthread_mutex_unlock(&lock);
}

JNIEXPORT void JNICALL Java_com_arcsoft_fullrelayjni_TCPBufferProxy_AM_1Tcp_1Buffer_1Remove_1Audiobuffer(
        JNIEnv *env, jobject self, jlong obj) {
    pthread_mutex_lock(&lock);
    session *s = session_of(obj);
    if (s != NULL && s->talk != NULL) {
        long long heard = s->talk->recorded - s->talk_from;
        int rate = s->talk->sample_rate > 0 ? s->talk->sample_rate : 1;
        fprintf(stderr, "tcpbuffer: %s heard talk: %lld bytes, %lld ms at %d Hz, loudest %d dB\n", s->device, heard,
                heard * 1000 / (rate * 2), rate, s->talk->loudest);
        s->talk = NULL;
    }
    pthread_mutex_unlock(&lock);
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
