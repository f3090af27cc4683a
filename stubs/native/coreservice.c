/*
 * Stand-in for the app's native core-service library (libcoreservice), which no registry serves.
 * It holds the JNI functions of com.v2.core.BaseAPIModuleJNI and com.v2.core.CoreServiceBaseAPI:
 * - new_CoreServiceBaseAPI hands out a non-zero handle from a counter; delete frees nothing.
 * - GetSdkVersion and CoreServiceBaseAPI.b() give the stand-in's version text.
 * - Get/SetLogLevel keep one log level for the process.
 * - Crypto is plain, with its encoding matched by the cloud stand-in:
 *   EncryptWithDES(text, key) and CoreServiceBaseAPI.a(identifier, body) (the jsonObject body)
 *   return the text unchanged (identity), as the cloud stand-in reads request bodies as plain
 *   text.
 *   SignatureWithMD5, SignatureWithMD5V1, SignatureWithRSA and CoreServiceBaseAPI.b(key, text) /
 *   c(key, text) (the sig/sign/signature fields) return the lowercase hex MD5 (RFC 1321, written
 *   here) of the first argument followed by the second, both as UTF-8 bytes; a null argument
 *   counts as empty.
 */
#include <jni.h>
#include <stdint.h>
#include <stdlib.h>
#include <string.h>

#define CORESERVICE_VERSION "coreservice 1.0.0-standin"

static jlong next_handle = 0;
static jint log_level = 0;

/* ---- MD5, RFC 1321 ---- */

typedef struct {
    uint32_t state[4];
    uint64_t length;
    unsigned char buffer[64];
    size_t used;
} md5_ctx;

static const uint32_t md5_k[64] = {
    0xd76aa478, 0xe8c7b756, 0x242070db, 0xc1bdceee, 0xf57c0faf, 0x4787c62a, 0xa8304613, 0xfd469501,
    0x698098d8, 0x8b44f7af, 0xffff5bb1, 0x895cd7be, 0x6b901122, 0xfd987193, 0xa679438e, 0x49b40821,
    0xf61e2562, 0xc040b340, 0x265e5a51, 0xe9b6c7aa, 0xd62f105d, 0x02441453, 0xd8a1e681, 0xe7d3fbc8,
    0x21e1cde6, 0xc33707d6, 0xf4d50d87, 0x455a14ed, 0xa9e3e905, 0xfcefa3f8, 0x676f02d9, 0x8d2a4c8a,
    0xfffa3942, 0x8771f681, 0x6d9d6122, 0xfde5380c, 0xa4beea44, 0x4bdecfa9, 0xf6bb4b60, 0xbebfbc70,
    0x289b7ec6, 0xeaa127fa, 0xd4ef3085, 0x04881d05, 0xd9d4d039, 0xe6db99e5, 0x1fa27cf8, 0xc4ac5665,
    0xf4292244, 0x432aff97, 0xab9423a7, 0xfc93a039, 0x655b59c3, 0x8f0ccc92, 0xffeff47d, 0x85845dd1,
    0x6fa87e4f, 0xfe2ce6e0, 0xa3014314, 0x4e0811a1, 0xf7537e82, 0xbd3af235, 0x2ad7d2bb, 0xeb86d391
};

static const int md5_r[64] = {
    7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22, 7, 12, 17, 22,
    5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20, 5, 9, 14, 20,
    4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23, 4, 11, 16, 23,
    6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21, 6, 10, 15, 21
};

static void md5_block(md5_ctx *ctx, const unsigned char *p) {
    uint32_t m[16];
    uint32_t a = ctx->state[0], b = ctx->state[1], c = ctx->state[2], d = ctx->state[3];
    int i;
    for (i = 0; i < 16; i++) {
        m[i] = (uint32_t) p[i * 4] | ((uint32_t) p[i * 4 + 1] << 8)
               | ((uint32_t) p[i * 4 + 2] << 16) | ((uint32_t) p[i * 4 + 3] << 24);
    }
    for (i = 0; i < 64; i++) {
        uint32_t f, t;
        int g;
        if (i < 16) {
            f = (b & c) | (~b & d);
            g = i;
        } else if (i < 32) {
            f = (d & b) | (~d & c);
            g = (5 * i + 1) % 16;
        } else if (i < 48) {
            f = b ^ c ^ d;
            g = (3 * i + 5) % 16;
        } else {
            f = c ^ (b | ~d);
            g = (7 * i) % 16;
        }
        t = a + f + md5_k[i] + m[g];
        a = d;
        d = c;
        c = b;
        b = b + ((t << md5_r[i]) | (t >> (32 - md5_r[i])));
    }
    ctx->state[0] += a;
    ctx->state[1] += b;
    ctx->state[2] += c;
    ctx->state[3] += d;
}

static void md5_init(md5_ctx *ctx) {
    ctx->state[0] = 0x67452301;
    ctx->state[1] = 0xefcdab89;
    ctx->state[2] = 0x98badcfe;
    ctx->state[3] = 0x10325476;
    ctx->length = 0;
    ctx->used = 0;
}

static void md5_update(md5_ctx *ctx, const unsigned char *data, size_t len) {
    ctx->length += len;
    while (len > 0) {
        size_t n = 64 - ctx->used;
        if (n > len) {
            n = len;
        }
        memcpy(ctx->buffer + ctx->used, data, n);
        ctx->used += n;
        data += n;
        len -= n;
        if (ctx->used == 64) {
            md5_block(ctx, ctx->buffer);
            ctx->used = 0;
        }
    }
}

/* Pads with 0x80, zeros and the bit length (little endian), then writes the 32 hex digits. */
static void md5_final_hex(md5_ctx *ctx, char out[33]) {
    static const char hex[] = "0123456789abcdef";
    unsigned char pad[72];
    uint64_t bits = ctx->length * 8;
    size_t padlen = (ctx->used < 56) ? 56 - ctx->used : 120 - ctx->used;
    int i;
    memset(pad, 0, sizeof(pad));
    pad[0] = 0x80;
    md5_update(ctx, pad, padlen);
    for (i = 0; i < 8; i++) {
        pad[i] = (unsigned char) (bits >> (8 * i));
    }
    md5_update(ctx, pad, 8);
    for (i = 0; i < 16; i++) {
        unsigned char byte = (unsigned char) (ctx->state[i / 4] >> (8 * (i % 4)));
        out[i * 2] = hex[byte >> 4];
        out[i * 2 + 1] = hex[byte & 15];
    }
    out[32] = '\0';
}

/* ---- JNI helpers ---- */

/* Feeds the UTF-8 bytes of s (String.getBytes("UTF-8")) into ctx; null adds nothing. */
static void md5_update_string(JNIEnv *env, md5_ctx *ctx, jstring s) {
    jclass cls;
    jmethodID getBytes;
    jbyteArray bytes;
    jsize len;
    jbyte *data;
    if (s == NULL) {
        return;
    }
    cls = (*env)->GetObjectClass(env, s);
    getBytes = (*env)->GetMethodID(env, cls, "getBytes", "(Ljava/lang/String;)[B");
    bytes = (jbyteArray) (*env)->CallObjectMethod(env, s, getBytes, (*env)->NewStringUTF(env, "UTF-8"));
    len = (*env)->GetArrayLength(env, bytes);
    data = (*env)->GetByteArrayElements(env, bytes, NULL);
    md5_update(ctx, (const unsigned char *) data, (size_t) len);
    (*env)->ReleaseByteArrayElements(env, bytes, data, JNI_ABORT);
}

static jstring md5_hex_of_pair(JNIEnv *env, jstring first, jstring second) {
    md5_ctx ctx;
    char hex[33];
    md5_init(&ctx);
    md5_update_string(env, &ctx, first);
    md5_update_string(env, &ctx, second);
    md5_final_hex(&ctx, hex);
    return (*env)->NewStringUTF(env, hex);
}

/* ---- com.v2.core.BaseAPIModuleJNI ---- */

JNIEXPORT jlong JNICALL Java_com_v2_core_BaseAPIModuleJNI_new_1CoreServiceBaseAPI(JNIEnv *env, jclass cls) {
    return __sync_add_and_fetch(&next_handle, 1);
}

JNIEXPORT jstring JNICALL Java_com_v2_core_BaseAPIModuleJNI_CoreServiceBaseAPI_1GetSdkVersion(
        JNIEnv *env, jclass cls, jlong handle, jobject owner) {
    return (*env)->NewStringUTF(env, CORESERVICE_VERSION);
}

JNIEXPORT jstring JNICALL Java_com_v2_core_BaseAPIModuleJNI_CoreServiceBaseAPI_1EncryptWithDES(
        JNIEnv *env, jclass cls, jlong handle, jobject owner, jstring text, jstring key) {
    return text;
}

JNIEXPORT jstring JNICALL Java_com_v2_core_BaseAPIModuleJNI_CoreServiceBaseAPI_1SignatureWithMD5(
        JNIEnv *env, jclass cls, jlong handle, jobject owner, jstring src, jstring key) {
    return md5_hex_of_pair(env, src, key);
}

JNIEXPORT jstring JNICALL Java_com_v2_core_BaseAPIModuleJNI_CoreServiceBaseAPI_1SignatureWithMD5V1(
        JNIEnv *env, jclass cls, jlong handle, jobject owner, jstring src, jstring key) {
    return md5_hex_of_pair(env, src, key);
}

JNIEXPORT jstring JNICALL Java_com_v2_core_BaseAPIModuleJNI_CoreServiceBaseAPI_1SignatureWithRSA(
        JNIEnv *env, jclass cls, jlong handle, jobject owner, jstring src, jstring key) {
    return md5_hex_of_pair(env, src, key);
}

JNIEXPORT jint JNICALL Java_com_v2_core_BaseAPIModuleJNI_CoreServiceBaseAPI_1GetLogLevel(
        JNIEnv *env, jclass cls, jlong handle, jobject owner) {
    return log_level;
}

JNIEXPORT void JNICALL Java_com_v2_core_BaseAPIModuleJNI_CoreServiceBaseAPI_1SetLogLevel(
        JNIEnv *env, jclass cls, jlong handle, jobject owner, jint level) {
    log_level = level;
}

JNIEXPORT void JNICALL Java_com_v2_core_BaseAPIModuleJNI_delete_1CoreServiceBaseAPI(JNIEnv *env, jclass cls, jlong handle) {
}

/* ---- com.v2.core.CoreServiceBaseAPI (CryptoManager) ---- */

JNIEXPORT jstring JNICALL Java_com_v2_core_CoreServiceBaseAPI_a(JNIEnv *env, jobject self, jstring identifier, jstring body) {
    return body;
}

JNIEXPORT jstring JNICALL Java_com_v2_core_CoreServiceBaseAPI_b__(JNIEnv *env, jobject self) {
    return (*env)->NewStringUTF(env, CORESERVICE_VERSION);
}

JNIEXPORT jstring JNICALL Java_com_v2_core_CoreServiceBaseAPI_b__Ljava_lang_String_2Ljava_lang_String_2(
        JNIEnv *env, jobject self, jstring key, jstring text) {
    return md5_hex_of_pair(env, key, text);
}

JNIEXPORT jstring JNICALL Java_com_v2_core_CoreServiceBaseAPI_c(JNIEnv *env, jobject self, jstring key, jstring text) {
    return md5_hex_of_pair(env, key, text);
}
