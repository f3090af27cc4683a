/*
 * Sends one XMPP message to a camera off the calling thread. XmppSendTask is built from the
 * device, the optional ClxMsgParam and the stream request. The XmppResult is passed to
 * ResultCallback with the camera's source id and the original request.
 */
package com.privarex.devicecomponents;

import com.e.a.camera.StreamInfo;
import com.camera.app.model.ClxMsgParam;
import com.camera.app.model.XmppResult;
import com.privarex.task.BackgroundTask;
import com.v2.clsdk.message.XmppSendTask;

public class RequestTask extends BackgroundTask<Void, Void, XmppResult> {

	public interface ResultCallback {
		void onResult(String srcId, StreamInfo streamInfo, XmppResult result);
	}

	private CameraDevice target;
	private StreamInfo request;
	private ClxMsgParam params;
	private ResultCallback callback;

	public RequestTask(CameraDevice camera, StreamInfo request,
			ResultCallback callback) {
		target = camera;
		this.request = request;
		this.callback = callback;
	}

	public RequestTask(CameraDevice camera, ClxMsgParam param,
			StreamInfo request, ResultCallback callback) {
		target = camera;
		this.request = request;
		this.callback = callback;
		this.params = param;
	}

	@Override
	protected XmppResult doInBackground(Void... params) {
		// This uses the field params, not the varargs argument of the same name. With the
		// three-argument constructor the field is null.
		XmppSendTask sender = new XmppSendTask(target, this.params, request);
		return sender.send();
	}

	@Override
	protected void onPostExecute(XmppResult result) {

		// The callback is optional; when it is null the result is dropped.
		if (callback != null) {
			callback.onResult(target.getSrcId(), request, result);
		}
	}
}
