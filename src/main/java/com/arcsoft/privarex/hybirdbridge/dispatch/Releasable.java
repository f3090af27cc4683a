/*
 * Modules that bindModule attaches to WifiHandler; each exposes release.
 */
package com.arcsoft.privarex.hybirdbridge.dispatch;

public interface Releasable {
	public void release();
}
