/*
 * Keeps attributes unparsed as a Gson JsonElement, so callers can walk an object of any shape. It
 * is null when the key is absent.
 */
package com.v2.clhttpclient.api.model;

import com.google.gson.JsonElement;

/**
 * Reply of the product key info query: on failflag 0, attributes holds the product's attribute
 * object as raw JSON.
 */
public class GetProductKeyInfoResult extends EsdRequestResult {

    JsonElement attributes;

    public JsonElement getAttributes() {
        return attributes;
    }
}
