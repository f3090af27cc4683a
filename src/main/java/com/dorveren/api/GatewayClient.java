/*
 * Sends HTTP requests through a shared CLHttpClient, either synchronously or with a callback, and
 * reports each call as an event through CLGPManager. init must run before the first getInstance,
 * which otherwise throws IllegalStateException. init stores the host list and SSL flag that the
 * constructor hands to the client. Before each send, the request's domain, with any scheme prefix
 * removed, is added to the shared host list, and the client is rebuilt when that host is new. An
 * event message is filled from the request before sending, then completed from the result, with an
 * end time, once the result arrives.
 */
package com.dorveren.api;

import android.text.TextUtils;

import com.http.client.CLHttpClient;
import com.http.client.HttpRequest;
import com.http.client.HttpResult;
import com.http.client.ResultCallback;
import com.v2.clsdk.elk.CLGPManager;
import com.v2.clsdk.model.CLGPAPIReqMessage;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class GatewayClient {
	
	/**
	 * Volatile so the unsynchronized first null check in getInstance sees a fully constructed
	 * client.
	 */
	private static volatile GatewayClient instance;
	
	/**
	 * Holds the list passed to init, not a copy, so registerHost also adds hosts to the caller's
	 * list; changes happen under the class lock.
	 */
	private static List<String> hosts = new ArrayList<String>();
	private static boolean sslEnabled;
	private static boolean initialized;
	
	private CLHttpClient apiClient;

	/**
	 * The init check runs only while no instance exists. A later init does not rebuild apiClient
	 * until registerHost meets a new host.
	 */
	public static GatewayClient getInstance() {
		if(instance == null) {
			synchronized (GatewayClient.class) {
				if(!initialized) {
					throw new IllegalStateException("Not init yet!");
				}
				
				if(instance == null) {
					instance = new GatewayClient();
				}
			}
		}
		return instance;
	}
	
	private GatewayClient() {
		apiClient = new CLHttpClient(hosts, sslEnabled);
	}

	public static void init(List<String> hosts, boolean isSSLMode) {
		synchronized (GatewayClient.class) {
			GatewayClient.hosts = hosts;
			sslEnabled = isSSLMode;
			initialized = true;
		}
	}
	
	public HttpResult request(HttpRequest request) {
		String domain = request != null ? request.getDomain() : null;
		registerHost(domain);
		
		CLGPAPIReqMessage msg = buildMessage(request);
		HttpResult result = apiClient.requestSync(request);
		
		reportEvent(msg, result, request.getRequestId());
		
		return result;
	}
	
	public void requestAsync(final HttpRequest request, final ResultCallback callback) {
		String domain = request != null ? request.getDomain() : null;
		registerHost(domain);
		
		final CLGPAPIReqMessage msg = buildMessage(request);
		apiClient.requestAsync(request, new ResultCallback() {
			@Override
			public void onResult(HttpResult result) {
				reportEvent(msg, result, request.getRequestId());
				if(callback != null) {
					callback.onResult(result);
				}
			}
		});
	}
	
	private void registerHost(String domain) {
		if(TextUtils.isEmpty(domain)) {
			return;
		}
		
		if(domain.contains("://")) {
			domain = domain.substring(domain.indexOf("://") + "://".length());
		}
		
		synchronized (GatewayClient.class) {
			if(!TextUtils.isEmpty(domain) && !hosts.contains(domain)) {
				hosts.add(domain);
				// Rebuilt rather than updated so that the client is constructed with the grown
				// list.
				apiClient = new CLHttpClient(hosts, sslEnabled);
			}
		}
	}
	
	/**
	 * Form data takes precedence over the raw body, and either one is URL-encoded before it goes
	 * into the event message.
	 */
	private CLGPAPIReqMessage buildMessage(HttpRequest request) {
		CLGPAPIReqMessage msg = (CLGPAPIReqMessage)CLGPManager.getInstance().newEventMsg("70010");
		msg.setRegion(request.getDomain());
		msg.setPath(request.getPath());
		if(request.getFormData() != null) {
			String body = request.getFormData().toString();
			body = URLEncoder.encode(body);
			msg.setBody(body);
		} else {
			String body = URLEncoder.encode(request.getBody());
			msg.setBody(body);
		}
		
		return msg;
	}
	
	/**
	 * A null result still reports the event, with only the end time set and the status fields left
	 * as buildMessage produced them.
	 */
	private void reportEvent(CLGPAPIReqMessage msg, HttpResult result, String seqNo) {
		if(result != null) {
			msg.setStatusCode(result.getCode());
			msg.setSdkCode(result.getSdkCode());
			msg.setMsg(result.getMessage());
		}
		msg.setEndTime(System.currentTimeMillis());
		CLGPManager.getInstance().onEvent("70010", msg, seqNo);
	}
}
