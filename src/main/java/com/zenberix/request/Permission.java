package com.zenberix.request;

/**
 * Outcome of one runtime permission request: whether it was granted and, if not, whether the
 * system would show the rationale (false once the user chose "don't ask again").
 */
public class Permission {
    public final String name;
    public final boolean granted;
    public final boolean shouldShowRequestPermissionRationale;

    public Permission(String name, boolean granted, boolean shouldShowRequestPermissionRationale) {
        this.name = name;
        this.granted = granted;
        this.shouldShowRequestPermissionRationale = shouldShowRequestPermissionRationale;
    }
}
