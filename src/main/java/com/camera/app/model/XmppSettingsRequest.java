/*
 * Builds settings request messages as JSON and rebuilds them from received JSON. Constructors fill
 * a private RequestHeader (request code, sub-request code, channel number, bid) and its
 * RequestParams. getStreamName then wraps these in a msgContent object on top of the base JSON
 * from createBaseJson. RequestParams.toJson picks one parameter shape by checking, in a fixed
 * order, which fields are set and which codes the header holds. The header codes must therefore be
 * set before values are stored or serialised.
 */
package com.camera.app.model;

import android.text.TextUtils;

import com.v2.clsdk.core.ClSdkLog;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class XmppSettingsRequest extends XmppRequest {

	private RequestHeader header = new RequestHeader();

	private String sourceId;

	/**
	 * Every numeric constructor chains here, so the timeout and header codes are in place before
	 * any channel or parameter is stored; setValue depends on the codes already being set.
	 */
	public XmppSettingsRequest(int request, int subRequest) {
		super.setTimeout(60000);
		// sub-request 87 gets a longer timeout
		if(subRequest == 87) {
			super.setTimeout(180000);
		}
		header.request = request;
		header.subRequest = subRequest;
	}

	public XmppSettingsRequest(int request, int subRequest, int msgChannelNo) {
		this(request, subRequest);
		header.msgChannelNo = msgChannelNo;
	}

	/**
	 * Rebuilds a request from received JSON by handing msgContent to RequestHeader.parse. If the
	 * text is not valid JSON, the exception is logged and the header keeps its -1 defaults. This
	 * constructor never calls setTimeout.
	 */
	public XmppSettingsRequest(String sourceId, String json) {
		this.sourceId = sourceId;
		try {
			JSONObject jsonObject = new JSONObject(json);
			JSONObject msgContent = jsonObject.optJSONObject("msgContent");
			header.parse(msgContent);
		} catch (Exception e) {
			ClSdkLog.logException("XmppSettingsRequest", e, "XmppSettingsRequest");
		}
	}

	/**
	 * The value goes through setValue, which may store it as timezone instead of value, depending
	 * on the codes set by the chained constructor.
	 */
	public XmppSettingsRequest(int request, int subRequest, Object value, int msgChannelNo) {
		this(request, subRequest);
		header.msgChannelNo = msgChannelNo;
		header.params.setValue(value);
	}

	public XmppSettingsRequest(int request, int subRequest, WifiInfo2 wifi, int msgChannelNo) {
		this(request, subRequest);
		header.msgChannelNo = msgChannelNo;
		header.params.wifiConfig = wifi;
	}


	/**
	 * Setting pan or tilt above Integer.MIN_VALUE makes toJson emit the pan/tilt object, unless a
	 * wifi config or request 1825 comes first.
	 */
	public XmppSettingsRequest(int request, int subRequest, int pan, int tilt, int msgChannelNo) {
		this(request, subRequest);
		header.msgChannelNo = msgChannelNo;
		header.params.pan = pan;
		header.params.tilt = tilt;
	}

	@Override
	public int getWidth() {
		return header.getRequest();
	}

	@Override
	public int getHeight() {
		return header.getSubRequest();
	}

	public String getSourceId() {
		return sourceId;
	}

	/**
	 * Returns only the value field, so a timezone stored by setValue, a personId or pan/tilt are
	 * not visible here. For request -268435455 parsed from JSON, it is a String array of account
	 * then password.
	 */
	public Object getParams() {
		return  this.header.params.value;
	}

	public void setChannelNo(int msgChannelNo) {
		header.msgChannelNo = msgChannelNo;
	}

	@Override
	public String getStreamName() {
		JSONObject jsonObject = super.createBaseJson();
		try {
			JSONObject msgContent = new JSONObject();
			msgContent.put("request", header.request);
			msgContent.put("subRequest", header.subRequest);
			// Only -2 suppresses the channel field. The header default -1 is still sent, so a
			// request built without a channel carries msgChannelNo -1.
			if(header.msgChannelNo != -2) {
				msgContent.put("msgChannelNo", header.msgChannelNo);
			}
			// bid is set only by parse, so on locally built requests it is null, and
			// JSONObject.put then removes the key instead of storing it.
			msgContent.put("bid", header.bid);
			// If toJson fails it returns null, which likewise leaves requestParams out.
			msgContent.put("requestParams", header.params.toJson());
			jsonObject.put("msgContent", msgContent);
		} catch (Exception e) {
			ClSdkLog.logException("XmppSettingsRequest", e, "toJsonString");
		}
		return jsonObject.toString();
    }

	/**
	 * Holds the routing codes shared by all constructors, with -1 marking an unset code.
	 */
	private class RequestHeader {
		private int request			= -1;
		private int subRequest		= -1;
		private int msgChannelNo	= -1;
		private String bid;
		private RequestParams params		= new RequestParams();

		public int getRequest() {
			return request;
		}

		public int getSubRequest() {
			return subRequest;
		}

		/**
		 * A null msgContent leaves every header field at its -1 default and params empty. Missing
		 * keys fall back to -1, and a missing bid becomes an empty string.
		 */
		public void parse(JSONObject obj) {
			if(obj != null) {
				request = obj.optInt("request", -1);
				subRequest = obj.optInt("subRequest", -1);
				msgChannelNo = obj.optInt("msgChannelNo", -1);
				bid = obj.optString("bid");
				params.parseValues(obj.optJSONObject("requestParams"));
			}
		}
	}

	private class RequestParams {
		private Object value;
		private String personId;
		private String timezone;
		private String path;
		private String name;
		private WifiInfo2 wifiConfig = null;
		private int pan = Integer.MIN_VALUE;
		private int tilt = Integer.MIN_VALUE;
		private int stand;
		private int angle;
		private List<PtzPosition> ptzList = null;
		/**
		 * Because && binds tighter than ||, the test means sub-request 18 with any request, or
		 * request 1824 with sub-request 1. For example, 1824/1 with "8" stores timezone "8", while
		 * 1824/2 stores value. A null object becomes the string "null" in timezone.
		 */
		public void setValue(Object object) {
			if(header.getSubRequest() == 18
					|| header.getRequest() == 1824
					&& header.getSubRequest() == 1) {
				timezone = String.valueOf(object);
			}else {
				this.value = object;
			}
		}

		/**
		 * Branches are tried in order and the first match wins: wifi config, request 1825,
		 * pan/tilt, personId, a JSONObject value with non-zero step, then sub-requests 98, 128,
		 * 163, 153 and 71, else a generic value/timezone object. putOpt skips null values, so
		 * unset fields are simply absent. Any exception is logged and yields null.
		 */
		public Object toJson() {
			try {
				if(wifiConfig != null) {
					JSONObject params = new JSONObject();
					params.putOpt("bssid", wifiConfig.getBssid());
					params.putOpt("ssid", wifiConfig.getSsid());
					params.putOpt("encryption",wifiConfig.getEncryption());
					params.putOpt("key",wifiConfig.getPassword());
					return params;
				}

				if (header.request == 1825) {
					JSONObject params = new JSONObject();
					params.put("path", path);
					params.put("name", name);
					return params;
				}

				// Integer.MIN_VALUE marks an unset coordinate; if only pan is set, tilt is still
				// sent as Integer.MIN_VALUE.
				if(pan > Integer.MIN_VALUE || tilt > Integer.MIN_VALUE) {
					JSONObject params = new JSONObject();
					params.put("pan", pan);
					params.put("tilt", tilt);
					return params;
				} else if(!TextUtils.isEmpty(personId)) {
					JSONObject params = new JSONObject();
					params.put("personID", personId);
					return params;
				} else if(value != null && value instanceof JSONObject && ((JSONObject)value).optInt("step") != 0) {
					ClSdkLog.logInfo("SLIDEPTZ", "the request toJsonString, step = " + Integer.toString(((JSONObject) value).optInt("step")));
					return value;
				} else if(header.getSubRequest() == 98) {
					// Sub-request 98 returns the value itself, which may be null or not a
					// JSONObject.
					return value;
				} else if(header.subRequest == 128) {
					JSONObject param = new JSONObject();
					param.putOpt("appid", value);
					param.putOpt("timezone", timezone);
					return param;
				} else if(header.subRequest == 163) {
					JSONArray jsonArray = new JSONArray();
					// A null list yields an empty pos array rather than omitting pos.
					if (ptzList != null) {
						for (PtzPosition ptzPosition : ptzList) {
							JSONObject param = new JSONObject();
							param.putOpt("id", ptzPosition.getZoom());
							param.putOpt("pan", ptzPosition.getPan());
							param.putOpt("tilt", ptzPosition.getTilt());
							jsonArray.put(param);
						}
					}
					JSONObject params = new JSONObject();
					params.putOpt("pos", jsonArray);
					return params;
				} else if(header.subRequest == 153) {
					JSONObject params = new JSONObject();
					params.putOpt("value", value);
					params.putOpt("stand", stand);
					params.putOpt("angle", angle);
					return params;
				} else if(header.subRequest == 71) {
					JSONObject params = new JSONObject();
					params.putOpt("value", value);
					// len counts characters of value.toString(), so "abc" gives len 3. A null
					// value gives an empty object.
					if(value != null)
						params.putOpt("len", value.toString().length());
					return params;
				} else {
					JSONObject params = new JSONObject();
					params.putOpt("value", value);
					params.putOpt("timezone", timezone);
					return params;
				}
			} catch (Exception e) {
				ClSdkLog.logException("XmppSettingsRequest", e, "parseParams");
				return null;
			}
		}

		/**
		 * Chooses fields by the request code already parsed into the header, so
		 * RequestHeader.parse must read request before calling this.
		 */
		public void parseValues(JSONObject valueObj) {
			if(valueObj != null) {
				if (header.request == 1827) {
					personId = valueObj.optString("personID");
				} else if (header.request == -268435455) {
				    value = new String[] { valueObj.optString("account"), valueObj.optString("password") };
				} else if(header.request == 4099) {
					value = valueObj.toString();
					ClSdkLog.logDebug("XmppSettingsRequest", "Request_BatteryStatus value is " + value);
				} else {
					// Missing pan or tilt become 0 here, not Integer.MIN_VALUE.
					value = valueObj.opt("value");
					pan = valueObj.optInt("pan");
					tilt = valueObj.optInt("tilt");
				}
			}
		}
	}

}
