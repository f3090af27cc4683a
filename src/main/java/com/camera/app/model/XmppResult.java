/*
 * Read-only view of a parsed message's response code, request, sub-request and session.
 */
package com.camera.app.model;

public interface XmppResult {
    int getResponse();

    int getResponseRequest();

    int getResponseSubRequest();

    int getSession();
}
