/*
 * Single interface joining every dispatched service API with the clip session calls.
 */
package com.v2.sdk;

public interface ApiClient extends CombinedServices, ClipSession {

}
