package com.v2.clhttpclient.api.model;

/**
 * Reply of a cloud file request; it carries only the common code, error and description.
 */
public class CloudFileInfo extends CloudRequestResult {
}
