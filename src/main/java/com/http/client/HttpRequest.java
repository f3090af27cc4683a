/*
 * Holds the inputs for one POST that CLHttpClient.buildRequest turns into an OkHttp request. These
 * are the domain and path joined into the URL, a url-encoded body string, optional form fields and
 * an optional file upload, two header values, and a request id that CLHttpClient fills in when it
 * is empty. The fields are package-private, so code in this package can set them directly. Only
 * requestId has a public setter.
 */
package com.http.client;

import java.io.File;
import java.util.HashMap;

public class HttpRequest {
    String domain;
    String path;
    String body;
    /**
     * Appears only in toString output. buildRequest never reads it.
     */
    String data;
    /**
     * Empty by default, matching the constructors' mapping of null to empty. buildRequest logs and
     * skips a header when its value is empty.
     */
    String userAgent = "";
    String flowInfo = "";
    HashMap<String, String> formData;
    String uploadFileKey;
    File uploadFile;
    String requestId;

    public HttpRequest() {

    }

    /**
     * Form for a plain body, with no form data and no upload. The path is kept as given, so a null
     * path becomes the text "null" in the URL, while the other constructors map it to empty.
     */
    public HttpRequest(String domain, String path, String body, String userAgent, String flowInfo, String data) {
        this.domain = domain;
        this.path = path;
        this.body = body;
        this.userAgent = ((userAgent == null) ? "" : userAgent);
        this.flowInfo = ((flowInfo == null) ? "" : flowInfo);
        this.formData = null;
        this.uploadFileKey = null;
        this.uploadFile = null;
        this.data = data;
    }

    /**
     * Leaves requestId null, so buildRequest generates one. data is not set.
     */
    public HttpRequest(String domain, String path, String body, String userAgent, String flowInfo, HashMap<String, String> formData, String uploadFileKey, File uploadFile) {
        this.domain = domain;
        this.path = path == null ? "" : path;
        this.body = body;
        this.userAgent = ((userAgent == null) ? "" : userAgent);
        this.flowInfo = ((flowInfo == null) ? "" : flowInfo);
        this.formData = formData;
        this.uploadFileKey = uploadFileKey;
        this.uploadFile = uploadFile;
    }

    /**
     * Lets a caller tie its own id to the msgTraceId header. An empty id is still replaced by a
     * generated one.
     */
    public HttpRequest(String domain, String path, String body, String userAgent, String flowInfo, HashMap<String, String> formData, String uploadFileKey, File uploadFile, String reqId) {
        this.domain = domain;
        this.path = path == null ? "" : path;
        this.body = body;
        this.userAgent = ((userAgent == null) ? "" : userAgent);
        this.flowInfo = ((flowInfo == null) ? "" : flowInfo);
        this.formData = formData;
        this.uploadFileKey = uploadFileKey;
        this.uploadFile = uploadFile;
        this.requestId = reqId;
    }

    public String getDomain() {
        return domain;
    }

    public String getPath() {
        return path;
    }

    public String getBody() {
        return body;
    }

    public String getUserAgent() {
        return userAgent;
    }

    public String getFlowInfo() {
        return flowInfo;
    }

    public HashMap<String, String> getFormData() {
        return formData;
    }

    public String getUploadFileKey() {
        return uploadFileKey;
    }

    public File getUploadFile() {
        return uploadFile;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
    }

    /**
     * Shows domain and path joined as the URL and the upload file's absolute path. The body string
     * is not included.
     */
    @Override
    public String toString() {
        return String.format("\nurl=%s%s" +
                        " \ndata=%s" +
                        " \nuserAgent=%s" +
                        " \nflowInfo=%s" +
                        " \nformData=%s" +
                        " \nuploadFileKey=%s" +
                        " \nuploadFile=%s" +
                        " \nreqId=%s",
                this.domain, this.path,
                this.data,
                this.userAgent,
                this.flowInfo,
                this.formData != null ? this.formData.toString() : null,
                this.uploadFileKey,
                this.uploadFile != null ? this.uploadFile.getAbsolutePath() : null,
                this.requestId);
    }

}
