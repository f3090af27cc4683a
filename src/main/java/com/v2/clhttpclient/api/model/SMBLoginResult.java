/*
 * Holds the login status, message and the session data with getters only.
 */
package com.v2.clhttpclient.api.model;

/**
 * Reply of the SMB login: on code 0, data holds the user id, the session id and the token.
 */
public class SMBLoginResult {

    int code;
    String msg;
    /**
     * Null when the key is absent, so test code before reading the id, session id or token.
     */
    LoginData data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public LoginData getData() {
        return data;
    }

    public static class LoginData {

        /**
         * The user id is held as text, not as a number.
         */
        String id;
        String sessionid;
        String token;

        public String getId() {
            return id;
        }

        public String getSessionid() {
            return sessionid;
        }

        public String getToken() {
            return token;
        }
    }
}
