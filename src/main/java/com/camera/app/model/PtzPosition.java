/*
 * Holds pan, tilt and zoom values; pan and tilt have setters, while zoom has only a getter and so
 * stays 0.
 */
package com.camera.app.model;

public class PtzPosition {
    private int pan;
    private int tilt;
    private int zoom;

    public int getZoom() {
        return this.zoom;
    }

    public void setTilt(int tilt2) {
        this.tilt = tilt2;
    }

    public int getTilt() {
        return this.tilt;
    }

    public void setPan(int pan2) {
        this.pan = pan2;
    }

    public int getPan() {
        return this.pan;
    }
}
