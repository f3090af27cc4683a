/*
 * Wraps a native stitching object. The constructor creates the object and keeps its handle, and
 * finalize deletes it. The private native methods take that handle. The static block loads the
 * native library when the class is first initialized, before any instance can be built.
 */
package com.pelderex.imageStitch;

import android.graphics.Bitmap;

public class CMMFImageHorizontalStitch {
    /**
     * Holds the native pointer returned by createImageStitchNative, and each native call is passed
     * this handle.
     */
    private long imageStitchHandle;

    public CMMFImageHorizontalStitch() {
        imageStitchHandle = createImageStitchNative();
    }

    @Override
    public void finalize() {
        deleteImageStitchNative(imageStitchHandle);
    }

    private native long createImageStitchNative();

    private native void deleteImageStitchNative(long imageStitchHandle);

    private native Bitmap getStitchBitmapWithBitmapsNative(long imageStitchHandle, Bitmap[] bitmaps);

    private native String getAngleArrayStringNative(long imageStitchHandle);

    public static class AngleResult {
        public float a = 0;
    }

    private native int getAngleNative(int pointCount, float px, float py0, float px1, float py1, String angleType, AngleResult angleResult);

    static {
        System.loadLibrary("ImageStitch");
    }
}
