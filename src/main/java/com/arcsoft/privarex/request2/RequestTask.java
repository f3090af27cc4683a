/*
 * Sends one XMPP request for a camera on an AsyncTask worker thread and hands the result back on
 * the UI thread. doInBackground calls fetchResult, which builds an XmppSendTask from the device
 * and request and sends it. onPostExecute calls deliverResult, which passes the device's source
 * id, the request and the result to the callback. Subclasses can override either protected hook.
 */
package com.arcsoft.privarex.request2;

import android.os.AsyncTask;

import com.e.a.camera.StreamInfo;
import com.camera.app.model.XmppResult;
import com.privarex.devicecomponents.CameraDevice;
import com.v2.clsdk.message.XmppSendTask;

public class RequestTask extends AsyncTask<Void, Void, XmppResult> {
    private CameraDevice device;
    private StreamInfo request;
    private ResultCallback callback;

    public RequestTask(CameraDevice device, StreamInfo request, ResultCallback callback) {
        this.device = device;
        this.request = request;
        this.callback = callback;
    }

    @Override
    protected XmppResult doInBackground(Void... varags) {
        return fetchResult(varags);
    }

    @Override
    protected void onPostExecute(XmppResult result) {
        deliverResult(result);
    }

    protected XmppResult fetchResult(Void... varags) {
        return new XmppSendTask(device, request).send();
    }

    protected void deliverResult(XmppResult result) {
        // The result is dropped when either the callback or the device is null.
        if (callback != null && device != null) {
            callback.onResult(device.getSrcId(), request, result);
        }
    }

    public interface ResultCallback {
        void onResult(String cameraUid, StreamInfo request, XmppResult result);
    }

}
