/*
 * Mutable holder for an address, path, enabled switch and retry count; the fields are
 * package-private, so code in this package can also read them directly.
 */
package com.camera.app.model;

public class ConnectionOptions {
    String address;
    boolean enabled;
    String path;
    /**
     * Zero until setRetryCount is called; enabled likewise starts false.
     */
    int retryCount;

    public String getAddress() {
        return this.address;
    }

    public void setAddress(String address2) {
        this.address = address2;
    }

    public String getPath() {
        return this.path;
    }

    public void setPath(String path2) {
        this.path = path2;
    }

    public void setEnabled(boolean enabled2) {
        this.enabled = enabled2;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public int getRetryCount() {
        return this.retryCount;
    }

    public void setRetryCount(int retryCount2) {
        this.retryCount = retryCount2;
    }
}
