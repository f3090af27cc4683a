/*
 * Loads native libraries either through System.loadLibrary or, when setUseSoLoader(true) has been
 * called, through SoLoader reached by reflection. Using reflection means no compile-time reference
 * to SoLoader is needed.
 */
package com.v2.clsdk.core.util;

import java.lang.reflect.Method;

/**
 * Library
 */
public class LibraryLoader {
    private static Method loadMethod;
    private static Object soLoaderInstance;
    private static boolean useSoLoader = false;

    public LibraryLoader() {
    }

    public static void loadLibrary(String libName) {
        if (useSoLoader) {
            try {
                // The reflective lookup runs once, and its results are kept in static fields for
                // later calls.
                if (soLoaderInstance == null || loadMethod == null) {
                    Class<?> clazz = Class.forName("com.facebook.soloader.SoLoader");
                    loadMethod = clazz.getMethod("loadLibrary", String.class);
                    soLoaderInstance = clazz.newInstance();
                }

                loadMethod.invoke(soLoaderInstance, libName);
            } catch (ClassNotFoundException e) {
                // Failures are printed and swallowed, so in this mode a missing library raises no
                // error to the caller, unlike System.loadLibrary.
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            System.loadLibrary(libName);
        }

    }

    public static void setUseSoLoader(boolean useSoLoader) {
        LibraryLoader.useSoLoader = useSoLoader;
    }
}
