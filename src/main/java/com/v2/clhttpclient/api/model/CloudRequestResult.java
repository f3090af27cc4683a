/*
 * Account and timeline replies extend it, while the SMB password replies and EsdRequestResult
 * carry their own codes instead.
 */
package com.v2.clhttpclient.api.model;

/**
 * Base reply of the cloud (account and timeline) server: code 0 is success, error and description
 * explain any other code.
 */
public class CloudRequestResult {

    int code;
    String error;
    String description;

    public int getCode() {
        return code;
    }

    /**
     * The setters let a result be built or changed in code as well as parsed.
     */
    public void setCode(int code) {
        this.code = code;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
