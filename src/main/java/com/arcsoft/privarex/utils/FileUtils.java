/*
 * Provides per-path locks so that tasks reading or writing the same file take turns, plus a
 * media-library scan request for a saved file.
 */
package com.arcsoft.privarex.utils;

import android.content.Intent;
import android.net.Uri;

import com.arcsoft.privarex.IPCamApplication;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class FileUtils {
    /**
     * Paths being read or written. A lock is not tied to the thread that took it, so unlocking a
     * path that is not locked does nothing.
     */
    private static final Set<String> lockedPaths = new HashSet<String>();

    /**
     * Waits until no other task holds the path, then holds it until unlockFile.
     */
    public static void lockFile(String path) {
        boolean interrupted = false;
        synchronized (lockedPaths) {
            // Loops because notifyAll wakes every waiter, and another waiter may take the path
            // first. Paths are compared as strings, so two spellings of one file are separate
            // locks.
            while (lockedPaths.contains(path)) {
                try {
                    lockedPaths.wait();
                } catch (InterruptedException e) {
                    // The wait goes on; the interrupt is remembered and restored once the lock is
                    // taken.
                    interrupted = true;
                }
            }
            lockedPaths.add(path);
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    public static void unlockFile(String path) {
        synchronized (lockedPaths) {
            // Waiters are woken only when a lock was actually released.
            if (lockedPaths.remove(path)) {
                lockedPaths.notifyAll();
            }
        }
    }

    /**
     * Asks the media scanner to add the file to the media library.
     */
    public static void scanFile(String path) {
        IPCamApplication.getAppContext().sendBroadcast(
                new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }
}
