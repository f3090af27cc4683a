package com.arcsoft.closeli.update;

import android.content.Context;

import tosee.tocoding.com.en.R;

/**
 * The live screen's side of a camera firmware update: the text of the dialog that offers the
 * update, and whether that dialog has been shown.
 */
public class UpdateManager {
    private static boolean dialogShown;

    public static String getUpdateMessage(Context context) {
        return context.getString(R.string.homepage_device_newversion);
    }

    public static void setDialogShown(boolean shown) {
        dialogShown = shown;
    }
}
