/*
 * getData0 hands back the raw text unchanged. It is null when the key is absent, so check for null
 * before parsing it as a number.
 */
package com.v2.clhttpclient.api.model;

/**
 * Reply of the missed event count (/lookup/v1/event/count). The count arrives as text under
 * "data"; the caller parses it as a decimal number.
 */
public class GetMissedEventCountResult {

    String data;

    public String getData0() {
        return data;
    }
}
