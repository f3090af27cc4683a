/*
 * Common view over camera records, exposing only their source id.
 */
package com.v2.clsdk.model;

/**
 * What every camera record answers, whichever list it came from.
 */
public interface ICameraInfo {
    String getSrcId();
}
