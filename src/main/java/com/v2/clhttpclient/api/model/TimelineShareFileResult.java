/*
 * shareUrl is public and has no getter, so callers read the list, and may change it, directly.
 */
package com.v2.clhttpclient.api.model;

import java.util.List;

/**
 * Reply of a timeline file share: on code 0, shareUrl lists the URLs of the shared file.
 */
public class TimelineShareFileResult extends CloudRequestResult {

    public List<String> shareUrl;
}
