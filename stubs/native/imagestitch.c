/*
 * Stand-in for the app's native image stitching library (libImageStitch), which no registry
 * serves. It holds the JNI functions of com.pelderex.imageStitch.CMMFImageHorizontalStitch. It
 * stitches nothing: createImageStitchNative hands out a non-zero handle from a counter,
 * deleteImageStitchNative frees nothing, getStitchBitmapWithBitmapsNative gives null (no
 * panorama made), getAngleArrayStringNative gives an empty text, and getAngleNative gives 0 and
 * leaves the AngleResult as it is.
 */
#include <jni.h>

static jlong next_handle = 0;

JNIEXPORT jlong JNICALL Java_com_pelderex_imageStitch_CMMFImageHorizontalStitch_createImageStitchNative(JNIEnv *env, jobject self) {
    return __sync_add_and_fetch(&next_handle, 1);
}

JNIEXPORT void JNICALL Java_com_pelderex_imageStitch_CMMFImageHorizontalStitch_deleteImageStitchNative(JNIEnv *env, jobject self,
        jlong handle) {
}

JNIEXPORT jobject JNICALL Java_com_pelderex_imageStitch_CMMFImageHorizontalStitch_getStitchBitmapWithBitmapsNative(JNIEnv *env,
        jobject self, jlong handle, jobjectArray bitmaps) {
    return NULL;
}

JNIEXPORT jstring JNICALL Java_com_pelderex_imageStitch_CMMFImageHorizontalStitch_getAngleArrayStringNative(JNIEnv *env,
        jobject self, jlong handle) {
    return (*env)->NewStringUTF(env, "");
}

JNIEXPORT jint JNICALL Java_com_pelderex_imageStitch_CMMFImageHorizontalStitch_getAngleNative(JNIEnv *env, jobject self,
        jint pointCount, jfloat px, jfloat py0, jfloat px1, jfloat py1, jstring angleType, jobject angleResult) {
    return 0;
}
