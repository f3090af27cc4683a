/*
 * Declares what a hybrid page controller exposes: setters for its text, visuals and URL, a session
 * id with its getter, a JsBridgeSender for outgoing messages, bind progress reporting with a
 * percent value, and the ready, reset and release lifecycle calls.
 */
package com.arcsoft.privarex.hybirdbridge.protocol;

import dalrenor.HybridContext;
import dalrenor.JsBridgeSender;

import com.arcsoft.closeli.hybirdbridge.device.WiredDeviceBindModule.BindCallback;

public interface HybridController {

	HybridContext getPlayer();

	void setIcon(String icon);

	void setStyle(String style);

	void setTheme(String theme);

	void setLayout(String layout);

	boolean isReady();

	void release();

	void onProgress(BindCallback bindCallback, float percent);

	void setCallback(JsBridgeSender sender);

	void setCover(String url);

	void setLabel(String label);

	void setHint(String title);

	void setMode(String mode);

	void setColor(String color);

	void setSessionId(String sessionId);

	String getSessionId();

	void setUrl(String url);

	void reset();


	void setTitle(String title);

	void setSubtitle(String subTitle);

}
