/*
 * Gives the install a persistent identifier that is kept in a file on external storage and cached
 * in a static field. getMacAddress hashes that id with Md5Utils and formats the first 12
 * characters of the hash like a MAC address. DeviceInfo builds its device id from the result.
 */
package com.v2.clsdk.core.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import com.v2.clsdk.core.ClSdkLog;

/**
 * 安装分配ID
 */
public final class InstallationId {
    private static String cachedId;

    public static String getMacAddress(Context context) {
        String r = getInstallationId(context);
        String macId = Md5Utils.getMd5(r);
        // Relies on the hash string having at least 12 characters.
        macId = macId.substring(0, 12);
        char[] chars = new char[17];

        for(int i = 0; i < 6; ++i) {
            // Copies each two-character pair to positions 0, 3, 6 and so on, and puts ':' after
            // the first five pairs. So "0123456789ab" becomes "01:23:45:67:89:ab", 17 characters
            // in all.
            macId.getChars(i * 2, i * 2 + 2, chars, i * 3);
            if (i < 5) {
                chars[i * 3 + 2] = ':';
            }
        }

        r = new String(chars);
        ClSdkLog.logDebug("INSTALLATIONUTILS", String.format("mac=[%s]", r));
        return r;
    }

    private static String readFile(File fl) throws IOException {
        RandomAccessFile f = new RandomAccessFile(fl, "r");
        // Reads the whole file with the default charset and does no trimming, so any trailing
        // whitespace stays part of the id.
        byte[] data = new byte[(int)f.length()];
        f.readFully(data);
        f.close();
        return new String(data);
    }

    public static String getInstallationId(Context context) {
        // The method is not synchronized, and the file is read only on the first call in a
        // process.
        if (cachedId == null) {
            File installation = new File(Environment.getExternalStorageDirectory(), "Android/INSTALLATIONUTILS");
            if (installation.exists()) {
                try {
                    cachedId = readFile(installation);
                    ClSdkLog.logInfo("INSTALLATIONUTILS", String.format("read from file: %s", cachedId));
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // A missing, empty or unreadable file leads to a fresh id from DeviceIdGenerator.
            if (TextUtils.isEmpty(cachedId)) {
                DeviceIdGenerator idGenerator = new DeviceIdGenerator(context);
                cachedId = idGenerator.generate().toString();
            }

            // Writes only when the file did not already exist, so an existing empty file is left
            // as it is. If the write fails, the id lives only in memory for this process.
            if (!installation.exists()) {
                try {
                    writeFile(cachedId, installation);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return cachedId;
    }

    private static void writeFile(String content, File installation) throws IOException {
        File parentDir = new File(installation.getParent());
        if (!parentDir.exists()) {
            // mkdir creates only the last directory level of the path.
            parentDir.mkdir();
        }

        FileOutputStream out = new FileOutputStream(installation);
        out.write(cachedId.getBytes());
        out.close();
    }


}
