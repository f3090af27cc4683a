/*
 * Serializable holder of four on/off feature switches, each read and written through a plain
 * getter and setter, with no checks and no link between them.
 */
package com.v2.clsdk.model;

import java.io.Serializable;

public class WhiteListConfig implements Serializable {

    /**
     * All four flags start false, so a new config reports every feature off until a setter changes
     * it.
     */
    private boolean expireRecording = false;

    private boolean faceDetection = false;

    private boolean faceRecognition = false;

    private boolean speechRecognition = false;

    public boolean isExpireRecording() {
        return expireRecording;
    }

    public void setExpireRecording(boolean expireRecording) {
        this.expireRecording = expireRecording;
    }

    public boolean isFaceDetection() {
        return faceDetection;
    }

    public void setFaceDetection(boolean faceDetection) {
        this.faceDetection = faceDetection;
    }

    public boolean isFaceRecognition() {
        return faceRecognition;
    }

    public void setFaceRecognition(boolean faceRecognition) {
        this.faceRecognition = faceRecognition;
    }

    public boolean isSpeechRecognition() {
        return speechRecognition;
    }

    public void setSpeechRecognition(boolean speechRecognition) {
        this.speechRecognition = speechRecognition;
    }
}
