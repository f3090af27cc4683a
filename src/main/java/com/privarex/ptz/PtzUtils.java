/*
 * Static flag tests on one int; each method stands alone and keeps no state.
 */
package com.privarex.ptz;

/**
 * Reads a camera's "ptz" support value (CameraInfo.getPtzFeature), a set of flags: 0x10 pan/tilt
 * and 0x800 fisheye (as CameraApDeviceItem sets them from the AP camera's support tokens).
 */
public class PtzUtils {
    private static final int FEATURE_PTZ = 0x10;
    private static final int FEATURE_FISHEYE = 0x800;

    /**
     * Any flag set: a pan/tilt or fisheye camera, whose thumbnail is fetched and shown whole.
     */
    public static boolean hasPtzFeature(int feature) {
        // Any positive value counts, whatever bits it holds; 0 or a negative value gives false.
        return feature > 0;
    }

    public static boolean isSupportPtz(int feature) {
        return (feature & FEATURE_PTZ) != 0;
    }

    /**
     * A pan/tilt position can be read and set on a mechanical pan/tilt camera, not on a fisheye one.
     */
    public static boolean isSupportPtzPosition(int feature) {
        // 0x10 gives true; 0x810, pan/tilt plus fisheye, gives false.
        return isSupportPtz(feature) && (feature & FEATURE_FISHEYE) == 0;
    }
}
