package com.arcsoft.privarex.utils;

/**
 * Result of a PermissionManager request, given once per request to every listener added at that
 * time.
 */
public interface PermissionListener {
    /**
     * @param permission  the first permission that is missing, or the first one asked for when all
     *                    are granted
     * @param granted     whether every permission asked for is granted
     * @param goToSettings whether a denied permission can only be turned on in the system settings
     *                    now (the system will not ask again)
     */
    void onPermissionResult(String permission, boolean granted, boolean goToSettings);
}
