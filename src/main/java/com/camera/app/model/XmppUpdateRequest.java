/*
 * Builds a request with code 4097 carrying a URL, service type, new version and checksum.
 * getStreamName serialises these into msgContent on top of the base JSON. The constructor sets
 * timeout 0 and fills body.
 */
package com.camera.app.model;

import com.v2.clsdk.core.ClSdkLog;

import org.json.JSONObject;

public class XmppUpdateRequest extends XmppRequest {

	public XmppUpdateRequest(String url, int serviceType, String version, String checksum, int channelNo) {
		super.setTimeout(0);
		this.body.requestCode = 4097;
		this.body.params.url = url;
		this.body.params.serviceType = serviceType;
		this.body.params.newServiceVersion = version;
		this.body.params.checksum = checksum;
		this.body.channelNo = channelNo;
	}
	
	/**
	 * Field initialisers run before the constructor body, so body already exists when the
	 * constructor fills it.
	 */
	private UpdateRequestBody body = new UpdateRequestBody();
	
	@Override
	public int getWidth() {
		return this.body.requestCode;
	}
	
	@Override
	public String getStreamName() {
		JSONObject jsonObject = super.createBaseJson();
		try {
			JSONObject params = new JSONObject();
			params.put("serviceType", this.body.params.serviceType);
			// A null version or URL passed to put removes that key, so it is absent from the
			// output.
			params.put("newServiceVersion", this.body.params.newServiceVersion);
			params.put("url", this.body.params.url);
			params.put("checkSum", this.body.params.checksum);
			params.put("checksum", this.body.params.checksum);
			JSONObject msgContent = new JSONObject();
			msgContent.put("request", this.body.requestCode);
			msgContent.put("requestParams", params);
			// A channel below -1, such as the -2 default, omits msgChannelNo; the constructor
			// always replaces the default with its argument.
			if(this.body.channelNo >= -1) {
				msgContent.put("msgChannelNo", this.body.channelNo);
			}
			jsonObject.put("msgContent", msgContent);
		} catch (Exception e) {
			ClSdkLog.logException("XmppUpdateRequest", e, "toJsonString error");
		}
		return jsonObject.toString();
	}
	
	
	private class UpdateRequestBody {
		private int requestCode	= -1;
		private int channelNo	= -2;
		private UpdateParams params		= new UpdateParams();
	}
	
	private class UpdateParams {
		private int serviceType;
		private String newServiceVersion;
		private String url;
		private String checksum;
	}
	
	

}
