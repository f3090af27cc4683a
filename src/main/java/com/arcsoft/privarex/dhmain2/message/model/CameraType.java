/*
 * The three kinds of camera device that CameraWrapper stores in its type field.
 */
package com.arcsoft.privarex.dhmain2.message.model;

public enum CameraType {
    NORMAL_CAMERA,
    BASE_STATION,
    SUB_DEVICE
}
