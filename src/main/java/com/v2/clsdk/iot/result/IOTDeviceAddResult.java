/*
 * Holds the reply to an add-device request: a code, a message and a nested object with the new
 * product credentials and token. The nested class uses Gson's SerializedName, so when Gson fills
 * it from JSON, the keys newProductKey and newProductSecret land in productKye and productSecret,
 * while token keeps its own name.
 */
package com.v2.clsdk.iot.result;

import com.google.gson.annotations.SerializedName;

public class IOTDeviceAddResult {
    private String code;
    private String msg;
    private IOTDeviceAddSuccessInfo addSuccessInfo;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Reads the msg field, so under Gson's default naming the JSON key is msg, not message.
     */
    public String getMessage() {
        return msg;
    }

    public void setMessage(String msg) {
        this.msg = msg;
    }

    public IOTDeviceAddSuccessInfo getAddSuccessInfo() {
        return addSuccessInfo;
    }

    public void setAddSuccessInfo(IOTDeviceAddSuccessInfo addSuccessInfo) {
        this.addSuccessInfo = addSuccessInfo;
    }

    public static class IOTDeviceAddSuccessInfo {
        @SerializedName("newProductKey")
        private String productKye;

        @SerializedName("newProductSecret")
        private String productSecret;

        private String token;

        public String getProductKye() {
            return productKye;
        }

        public void setProductKye(String productKye) {
            this.productKye = productKye;
        }

        public String getProductSecret() {
            return productSecret;
        }

        public void setProductSecret(String productSecret) {
            this.productSecret = productSecret;
        }

        public String getToken() {
            return token;
        }

        public void setToken(String token) {
            this.token = token;
        }
    }
}
