/*
 * Callback taking an integer code and a message string.
 */
package com.dorveren.api;

public interface ResultListener {
	
	void onEvent(int code, String msg);

}
