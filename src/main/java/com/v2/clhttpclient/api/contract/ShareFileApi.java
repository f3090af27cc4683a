/*
 * Asks for a timeline file to be shared, identified by device, timeline and clip ids plus an
 * access token; the result arrives only through the callback.
 */
package com.v2.clhttpclient.api.contract;

import com.v2.clhttpclient.api.model.TimelineShareFileResult;
import com.v2.clhttpclient.api.request.PairChecker;
import com.v2.clhttpclient.api.request.ResultCallback;

public interface ShareFileApi extends PairChecker {

    <T extends TimelineShareFileResult> void shareTimelineFile(String deviceId,  String timelineId,
                                                               String clipId, String s,
                                                               String accessToken, ResultCallback<T> callback);
}
