/*
 * Gives every test the same external storage folder, created once per JVM run. The external and
 * the public directory both point at it, so public folders such as Download lie inside it. It also
 * registers free space for that folder and for the data directory, at each test's application
 * setup.
 */
package com.arcsoft.closeli;

import android.os.Environment;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.TempDirectory;

import java.nio.file.Path;

/**
 * The host's storage, set up before each test's app starts: one external storage for the whole
 * run, as a phone keeps it (the app takes its folders once a process, StoragePaths), with its
 * public folders (Download) in it, and room on it and on the data partition. Robolectric gives
 * each test external folders of its own, the public ones apart from the rest, and reads no free
 * space.
 */
public class HostStorage implements TestEnvironmentLifecyclePlugin {

    /**
     * Static, so every test in the run gets the same path and what the app saved before is still
     * there.
     */
    private static final Path STORAGE = new TempDirectory("host").create("storage");

    @Override
    public void onSetupApplicationState() {
        ShadowEnvironment.setExternalStorageDirectory(STORAGE);
        // Pointing both at one path puts the public folders inside the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(STORAGE);
        // 500 MB free on each (4 KB blocks), as StatFs reads it.
        ShadowStatFs.registerStats(STORAGE.toFile(), 1 << 20, 500 * 256, 500 * 256);
        // 1 << 20 blocks of 4 KB makes 4 GB in total, with the same numbers for the data
        // partition.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 500 * 256, 500 * 256);
    }
}
