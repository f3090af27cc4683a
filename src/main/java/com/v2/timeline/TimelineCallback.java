/*
 * Receives timeline pages, errors and the final range; shouldContinue can stop paging.
 */
package com.v2.timeline;

public interface TimelineCallback<T> {
    void onRange(long startTime, long endTime);
    boolean shouldContinue();
    void onResult(T result);
    void onError(int errorCode);
}
