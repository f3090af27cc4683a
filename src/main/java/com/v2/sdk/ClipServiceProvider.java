/*
 * Supplies the ClipService used for timeline and clip requests.
 */
package com.v2.sdk;

import com.v2.timeline.request.ClipService;

public interface ClipServiceProvider
{
    ClipService getCloudApi();
}
