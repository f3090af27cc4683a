/*
 * Groups Android runtime permissions into arrays, checks whether they are granted, and maps an
 * index to a localized permission name for the denial toast. The indexes in getPermissionName
 * follow the order of the arrays (contacts, storage, camera, microphone), and 4 stands for
 * location, which has no array here.
 */
package com.arcsoft.privarex.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;

import tosee.tocoding.com.en.R;

public class PermissionUtils {
    public static final String[] contactsPermissions = {
            Manifest.permission.READ_CONTACTS,
    };

    public static final String[] storagePermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
    };

    public static final String[] cameraPermissions = {
            Manifest.permission.CAMERA,
    };

    public static final String[] microphonePermissions = {
            Manifest.permission.RECORD_AUDIO,
    };


    /**
     * Any index outside 0 to 4 returns "", so the toast names no permission.
     */
    public static String getPermissionName(Context context, int index){
        String permission = "";
        switch (index){
            case 0:
                permission = context.getResources().getString(R.string.permission_contacts);
                break;
            case 1:
                permission = context.getResources().getString(R.string.permission_storage);
                break;
            case 2:
                permission = context.getResources().getString(R.string.permission_camera);
                break;
            case 3:
                permission = context.getResources().getString(R.string.permission_microphone);
                break;
            case 4:
                permission = context.getResources().getString(R.string.permission_location);
                break;
        }

        return permission;
    }

    public static void showDeniedToast( Context context, int index ){
        // The deny text is a format string whose placeholder takes the name, so index 2 inserts
        // the camera permission's name.
        SystemUtils.showShortToast( context, String.format(context.getResources().getString(R.string.permission_deny_toast_content), getPermissionName( context, index)));
    }

    /**
     * True when every permission is granted; an empty array gives true.
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        // Stops at the first permission that is not granted.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Only checks and requests nothing; it returns the same result as hasPermissions.
     */
    public static boolean checkPermissions(Context context, String[] permissions) {
        return hasPermissions(context, permissions);
    }
}
