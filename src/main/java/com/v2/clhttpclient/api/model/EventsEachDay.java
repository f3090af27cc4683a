package com.v2.clhttpclient.api.model;

/**
 * One day of an EventSummaryInfo. No caller reads its fields yet, so it declares none.
 */
public class EventsEachDay {
}
