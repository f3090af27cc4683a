/*
 * Sends HTTP POST requests through OkHttp, either blocking on the caller's thread or queued on
 * OkHttp's threads, and hands async results back on the Android main thread. The constructor picks
 * one of two clients. One pins certificates for the given domains. The other uses the platform
 * trust store and limits its sockets to TLS 1.2. Each call goes from buildRequest, which turns an
 * HttpRequest into an OkHttp Request, to parseResponse, which fills an HttpResult and picks a code
 * and message out of a JSON body for the objects in the listeners list. Build and transport errors
 * are logged rather than thrown, so the caller gets an HttpResult that still holds its defaults.
 */
package com.http.client;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorveren.api.ResultListener;
import com.v2.clsdk.core.ClSdkLog;
import com.v2.clsdk.elk.ProtoLogManager;

import java.io.File;
import java.io.IOException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.CertificatePinner;
import okhttp3.ConnectionPool;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.TlsVersion;

import org.json.JSONException;
import org.json.JSONObject;

public class CLHttpClient {

    /**
     * One instance serves every request. Its timeouts, connection pool and TLS settings are fixed
     * when the constructor builds it.
     */
    private OkHttpClient client;

    /**
     * Assigned as a side effect of createSocketFactory. Java evaluates the sslSocketFactory
     * arguments in createDefaultClient left to right, so this field is set before it is read
     * there.
     */
    private X509TrustManager trustManager;

    /**
     * Tied to the main looper, so postToMain runs ResultCallback.onResult on the UI thread no
     * matter which thread finished the request.
     */
    private Handler mainHandler = new Handler((Looper.getMainLooper()));

    /**
     * Header name under which buildRequest sends the request id.
     */
    private static String traceHeaderName = "msgTraceId";

    /**
     * Each entry gets the code and message parsed from every response body that parses as a JSON
     * object. The list starts empty.
     */
    private List<ResultListener> listeners = new ArrayList<>();

    /**
     * When enablePin is false, secureDomains is ignored. An exception while building the client is
     * logged and not rethrown.
     */
    public CLHttpClient(List<String> secureDomains, boolean enablePin) {
        try {
            if (enablePin) {
                this.client = createSecureClient(secureDomains);
            } else {
                this.client = createDefaultClient();
            }
        } catch (Exception e) {
            String error = e.getMessage();
            ClSdkLog.logError("CLHttpClient", "create CLHttpClient error " + error);
        }
    }

    /**
     * Blocks the calling thread for the whole call, bounded by the client's 15-second timeouts.
     * The returned HttpResult keeps sdkCode -1 if building or executing fails. It gets sdkCode 0
     * and the HTTP status once a response arrives.
     */
    public HttpResult requestSync(HttpRequest httpRequest) {
        final HttpResult result = new HttpResult();
        Request request = null;

        try {
            // Request.Builder.url throws IllegalArgumentException for text that is not an http or
            // https URL. For example, a null domain joined with a path gives "null/..." and fails
            // here, and the error is only logged.
            request = buildRequest(httpRequest);
        } catch (RuntimeException e) {
            ClSdkLog.logError("CLHttpClient", "perform convert to request error " + e.getMessage());
        }

        if (request == null) {
            ClSdkLog.logError("CLHttpClient", "perform, okRequest is null");
            return result;
        }

        try {
            // parseResponse calls body().string(), which reads the whole body and closes it, so
            // the response needs no further cleanup here.
            final Response response = client.newCall(request).execute();
            parseResponse(response, result);
            if (response != null) {
                ClSdkLog.logDebug("CLHttpClient", String.format("requestSync: %s\nresponse: %s\nbody: %s",
                        httpRequest.toString(), response.toString(), result.getMessage()));
            } else {
                ClSdkLog.logDebug("CLHttpClient", String.format("requestSync， response is null， request：%s", httpRequest.toString()));
            }
        } catch (Exception e) {
            String error = e.getMessage();
            ClSdkLog.logError("CLHttpClient", String.format("requestSync error， exception: %s， request：%s", error, httpRequest.toString()));
        }
        return result;
    }


    /**
     * Returns at once. If the callback is non-null, it is posted to the main thread whichever way
     * the call ends: the request cannot be built, the call fails, or a response arrives.
     */
    public void requestAsync(final HttpRequest httpRequest, final ResultCallback callback) {
        // Created before the call so every path posts the same object. The failure paths post it
        // untouched, with sdkCode -1.
        final HttpResult result = new HttpResult();
        Request request = null;
        try {
            request = buildRequest(httpRequest);
        } catch (RuntimeException e) {
            ClSdkLog.logError("CLHttpClient", "performAsync convert to request error " + e.getMessage());
        }

        if (request == null) {
            if (callback != null) {
                postToMain(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
            return;
        }

        // OkHttp runs these callbacks on its own dispatcher threads, which is why results are sent
        // back through postToMain.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ClSdkLog.logDebug("CLHttpClient", String.format("requestAsync error: %s, request: %s", e.toString(), httpRequest.toString()));
                if (callback != null) {
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                }
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // Without a callback the response body is closed unread, and listeners are
                // not notified.
                if (callback != null) {
                    try {
                        // The body read and the JSON parsing happen on the OkHttp thread.
                        // Listeners are therefore notified on that thread, before the callback
                        // runs on the main thread.
                        parseResponse(response, result);
                    } catch (IOException e) {
                        ClSdkLog.logError("CLHttpClient", "requestAsync read body error " + e.getMessage());
                    }
                    if (response != null) {
                        ClSdkLog.logDebug("CLHttpClient", String.format("requestAsync: %s\nresponse: %s\nbody: %s",
                                httpRequest.toString(), response.toString(), result.getMessage()));
                    } else {
                        ClSdkLog.logDebug("CLHttpClient", String.format("responseAsync: null"));
                    }
                    postToMain(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResult(result);
                        }
                    });
                } else if (response != null) {
                    response.close();
                }
            }

        });
    }


    /**
     * As soon as a response exists, sets sdkCode to 0 and code to the HTTP status, then stores the
     * raw body text as message. If the body is a JSON object, the listener code prefers "code"
     * over "failflag". The listener message is the first non-empty value of error, description,
     * failmsg and msg. These parsed values go only to listeners, never into the result. For
     * {"failflag":3,"msg":"x"} listeners get 3 and "x". A body that is not a JSON object is
     * logged, and no listener runs.
     */
    private void parseResponse(Response response, HttpResult result) throws IOException {
        if (response != null) {
            result.setSdkCode(0);
            result.setCode(response.code());
            if (response.body() != null) {
                // A body can be read only once, so the text is kept in body and reused for the
                // JSON parse.
                String body = response.body().string();
                result.setMessage(body);
                JSONObject json = null;
                try {
                    json = new JSONObject(body);
                    int code = json.optInt("code", -1);
                    int flag = json.optInt("failflag", -1);
                    String error = json.optString("error");
                    String description = json.optString("description");
                    String failmsg = json.optString("failmsg");
                    String msg = json.optString("msg");
                    // With neither key present, listeners get 0. A literal "code" of -1 looks the
                    // same as an absent one, so the value falls through to failflag.
                    int resultCode = 0;
                    String resultMsg = null;
                    if (code != -1) {
                        resultCode = code;
                    } else if (flag != -1) {
                        resultCode = flag;
                    }

                    if (!TextUtils.isEmpty(error)) {
                        resultMsg = error;
                    } else if (!TextUtils.isEmpty(description)) {
                        resultMsg = description;
                    } else if (!TextUtils.isEmpty(failmsg)) {
                        resultMsg = failmsg;
                    } else if (!TextUtils.isEmpty(msg)) {
                        resultMsg = msg;
                    }
                    notifyListeners(resultCode, resultMsg);
                } catch (JSONException e) {
                    ClSdkLog.logError("CLHttpClient", e.getMessage());
                }
            }
        }
    }


    /**
     * Every request is a POST. The body string is the default payload. A file with a non-empty key
     * switches to multipart, with formData added as extra parts. An empty body with non-null
     * formData switches to a url-encoded form. Each later builder.post call replaces the earlier
     * one.
     */
    private Request buildRequest(HttpRequest httpRequest) {
        Request.Builder builder = new Request.Builder();
        MultipartBody.Builder multipartBuilder = new MultipartBody.Builder();
        multipartBuilder.setType(MultipartBody.FORM);

        FormBody.Builder formBuilder = new FormBody.Builder();

        // A missing domain or path is only logged. The concatenation below still runs, and a null
        // becomes the text "null" in the URL.
        if (TextUtils.isEmpty(httpRequest.getDomain())) {
            ClSdkLog.logError("CLHttpClient", "domain is null");
        }

        if (TextUtils.isEmpty(httpRequest.getPath())) {
            ClSdkLog.logWarn("CLHttpClient", "path is null");
        }

        String url = httpRequest.getDomain() + httpRequest.getPath();
        builder.url(url);

        // Set first as a fallback, so the request stays a POST with the body string when neither
        // branch below replaces it.
        RequestBody queryBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), httpRequest.getBody());
        builder.post(queryBody);

        if (!TextUtils.isEmpty(httpRequest.getUserAgent())) {
            builder.addHeader("User-Agent", httpRequest.getUserAgent());
        } else {
            ClSdkLog.logError("CLHttpClient", "User-Agent is null");
        }

        if (!TextUtils.isEmpty(httpRequest.getFlowInfo())) {
            builder.addHeader("FLOWINFO", httpRequest.getFlowInfo());
        } else {
            ClSdkLog.logWarn("CLHttpClient", "FLOWINFO is null");
        }

        // When no id was supplied, one is generated and written back. The caller's HttpRequest,
        // and its toString in the logs, then carry the same id as the msgTraceId header.
        String reqId = httpRequest.getRequestId();
        if (TextUtils.isEmpty(reqId)) {
            reqId = ProtoLogManager.generateRequestId();
            httpRequest.setRequestId(reqId);
        }
        builder.addHeader(traceHeaderName, reqId);

        File uploadFile = httpRequest.getUploadFile();
        // An upload file without a non-empty key is ignored, and the request falls through to the
        // form or plain-body path.
        if (uploadFile != null && !TextUtils.isEmpty(httpRequest.getUploadFileKey())) {
            String fileKey = httpRequest.getUploadFileKey();
            // The file part is always labelled text/plain, whatever its contents, and carries the
            // file's own name.
            multipartBuilder.addFormDataPart(fileKey, uploadFile.getName(), RequestBody.create(MediaType.parse("text/plain"), uploadFile));
            if (httpRequest.getFormData() != null) {
                for (Map.Entry<String, String> entry : httpRequest.getFormData().entrySet()) {
                    multipartBuilder.addFormDataPart(entry.getKey(), entry.getValue());
                }
            }
            builder.post(multipartBuilder.build());
        } else if (TextUtils.isEmpty(httpRequest.getBody()) && httpRequest.getFormData() != null) {
            for (Map.Entry<String, String> entry : httpRequest.getFormData().entrySet()) {
                formBuilder.add(entry.getKey(), entry.getValue());
            }
            builder.post(formBuilder.build());
        }
        Request okRequest = builder.build();
        return okRequest;
    }


    /**
     * Pins each listed domain to two SHA-256 public-key hashes. A connection to such a domain
     * succeeds only if the server's chain holds one of those keys. A null list gives an empty
     * pinner, which pins nothing.
     */
    private  OkHttpClient createSecureClient(List<String> domains) {
        ClSdkLog.logDebug("CLHttpClient", "create secure client with domain size:"
                + (domains == null ? -1 : domains.size()));
        ConnectionSpec spec;
        // Below API 22 the spec keeps the versions MODERN_TLS allows. From 22 on it allows only
        // TLS 1.2.
        if (Build.VERSION.SDK_INT < 22) {
            spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .build();
        } else {
            spec = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .build();
        }

        CertificatePinner.Builder builder = new CertificatePinner.Builder();
        if (domains != null) {
            for (String domain : domains) {
                builder.add(domain, "sha256/WoiWRyIOVNa9ihaBciRSC7XHjliYS9VwUGOIud4PB18=");
                builder.add(domain, "sha256/r/mIkG3eEpVdm+u/ko/cwxzOMo1bk4TyHIlByibiA5E=");
            }
        }

        // A pool limit of 0 idle connections means a socket is not kept for reuse once its call is
        // done.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder()
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(0, 5, TimeUnit.MINUTES))
                .connectionSpecs(Collections.singletonList(spec))
                .certificatePinner(builder.build());

        // Must run after connectionSpecs is set. On API 16 to 21 it installs a TLS 1.2 socket
        // factory and replaces the spec set above.
        clientBuilder = applyTls12Compat(clientBuilder);

        return clientBuilder.build();
    }


    /**
     * Uses the platform trust store, with TlsSocketFactory limiting every socket to TLS 1.2. It
     * has the same 15-second timeouts and zero-idle pool as the pinned client, and no pinning.
     */
    private OkHttpClient createDefaultClient() {

        OkHttpClient.Builder builder = new OkHttpClient.Builder();

        builder.sslSocketFactory(new TlsSocketFactory(createSocketFactory()), trustManager)
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .writeTimeout(15, TimeUnit.SECONDS)
                .connectionPool(new ConnectionPool(0, 5, TimeUnit.MINUTES));

        return builder.build();
    }

    /**
     * Builds a TLS SSLContext around defaultTrustManager. If anything throws, the stack trace is
     * printed and null is returned.
     */
    private SSLSocketFactory createSocketFactory() {
        SSLSocketFactory ssfFactory = null;
        try {
            // platform default trust store
            trustManager = defaultTrustManager();
            SSLContext sc = SSLContext.getInstance("TLS");
            sc.init(null, new TrustManager[]{trustManager}, new SecureRandom());
            ssfFactory = sc.getSocketFactory();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ssfFactory;
    }

    /**
     * Listeners run on whichever thread called parseResponse: the caller's thread for requestSync,
     * an OkHttp thread for requestAsync.
     */
    private void notifyListeners(int code, String data) {
        if (listeners.size() > 0) {
            for (ResultListener listener : listeners) {
                listener.onEvent(code, data);
            }
        }
    }

    private void postToMain(Runnable r) {
        mainHandler.post(r);
    }

    /**
     * Acts only on API 16 to 21. Other levels get the builder back unchanged. An exception is
     * logged, and the builder is returned with whatever settings were already applied.
     */
    private OkHttpClient.Builder applyTls12Compat(OkHttpClient.Builder client) {
        if (android.os.Build.VERSION.SDK_INT >= 16 && android.os.Build.VERSION.SDK_INT < 22) {
            try {
                SSLContext sslContext = SSLContext.getInstance("TLSv1.2");

                final X509TrustManager trustManager = defaultTrustManager();

                sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());
                client.sslSocketFactory(new TlsSocketFactory(sslContext.getSocketFactory()), trustManager);

                // Same spec as createSecureClient's pre-22 branch. On these levels, the socket
                // factory above is what limits connections to TLS 1.2.
                ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                        .build();

                client.connectionSpecs(Collections.singletonList(cs));

            } catch (Exception exc) {
                ClSdkLog.logErrorWithThrowable("OkHttpTLSCompat",  "Error while setting TLS 1.2", exc);
            }
        }
        return client;
    }

    /**
     * Initialising with a null KeyStore loads the system's default CA certificates. OkHttp's
     * sslSocketFactory needs an X509TrustManager alongside the factory, which is why the first
     * manager must be one.
     */
    private static X509TrustManager defaultTrustManager() throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        if (trustManagers == null || trustManagers.length < 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
        }
        return (X509TrustManager) trustManagers[0];
    }
}
