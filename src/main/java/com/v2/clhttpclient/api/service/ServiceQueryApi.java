/*
 * Declares asynchronous service queries that return void and deliver their outcome only through a
 * ResultCallback. Each method bounds its type parameter by a result model, so a caller can request
 * a subclass of that model without casting. The calls cover a bootstrap advert lookup with a
 * bitmask and a JSONObject of extra query values, a score list, activity info by device and type,
 * a generic cloud request returning an HttpResult subtype, and a list lookup by a list of locale
 * strings plus a language.
 */
package com.v2.clhttpclient.api.service;

import com.v2.clhttpclient.api.model.GetActiveResultInfo;
import com.v2.clhttpclient.api.model.GetBootStrapAdvertResult;
import com.v2.clhttpclient.api.model.GetScoreListResultInfo;
import com.v2.clhttpclient.api.model.ListByLocaleInfo;
import com.v2.clhttpclient.api.request.PairChecker;
import com.v2.clhttpclient.api.request.ResultCallback;
import com.http.client.HttpResult;

import java.util.List;

import org.json.JSONObject;

/**
 * Because every method returns void, callers cannot get a result inline and must act inside the
 * callback.
 */
public interface ServiceQueryApi extends PairChecker {

    <T extends GetBootStrapAdvertResult> void getBootStrapAdvert(int bitmask, String version, String account_id, JSONObject querys, ResultCallback<T> callback);

    <T extends GetScoreListResultInfo> void getScoreList(ResultCallback<T> callback);

    <T extends GetActiveResultInfo> void getActiveInfo(String deviceid, String device_account, long type, ResultCallback<T> callback);

    <T extends HttpResult> void postCloudRequest(String version, String account_id, ResultCallback<T> callback);

    <T extends ListByLocaleInfo> void listByLocale(String deviceid, String account_id, List<String> locale, String language, ResultCallback<T> callback);

}
