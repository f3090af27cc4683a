/*
 * Tracks whether the device has any connected network and notifies the app when that changes.
 * notifyNetworkState compares the live state from isNetworkConnected with a cached flag. On a
 * change it updates the flag, sends a local ".NetworkStateChanged" broadcast and calls each
 * registered listener. An unchanged connected state sends ".NetworkConnectedChanged" instead, but
 * only while the app is not suspended. refreshNetworkState resyncs the flag silently.
 */
package com.arcsoft.privarex.network;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.arcsoft.privarex.ApplicationManager;
import com.arcsoft.privarex.IPCamApplication;
import com.arcsoft.privarex.Logger;

import java.util.HashMap;

/**
 * 网络帮助类
 */
public class NetworkUtil {
	/**
	 * The flag starts true, so a first notifyNetworkState call while offline reports a disconnect,
	 * and one while online sends only the connected broadcast.
	 */
	private static boolean networkConnected = true;

	/**
	 * Holding this lock across the compare and the update stops two concurrent notifyNetworkState
	 * calls from both seeing the old flag and notifying twice.
	 */
	private final static Object lock = new Object();

	@SuppressWarnings({ "deprecation" })
	public static void refreshNetworkState(Context context) {
		// The flag is updated without any broadcast or listener call, so a following
		// notifyNetworkState sees no change.
		networkConnected = isNetworkConnected();
	}

	@SuppressWarnings("deprecation")
	static public void notifyNetworkState(Context context) {
		try {
			synchronized (lock) {
				if (isNetworkConnected()) {
					Logger.info("NetworkManager", "network real state: true");
					if (!networkConnected) {
						notifyNetworkChanged(context, true);
					} else {
						if (!ApplicationManager.getInstance()
								.isSuspended()) {
							Logger.info("NetworkManager",
									"notifyNetworkConnectedChanged: ");
							Intent intent = new Intent(
									".NetworkConnectedChanged");
							LocalBroadcastManager.getInstance(context)
									.sendBroadcast(intent);
						} else {
							// While suspended, nothing is sent for an unchanged connected state.
							Logger.info("NetworkManager",
									"App is suspended, notify all when come back");
						}
					}
				} else {
					Logger.info("NetworkManager", "network real state: false");
					if (networkConnected) {
						notifyNetworkChanged(context, false);
					} else {
						Logger.info("NetworkManager", "skipped");
					}
				}
			}
		} catch (Exception e) {
			// Any exception is printed and swallowed, so callers never see a failure from this
			// method.
			e.printStackTrace();
		}
	}

	private static void notifyNetworkChanged(Context context, boolean isConnected) {
		// The cached flag is updated before notifying, so listeners that query state during their
		// callback see the new value.
		networkConnected = isConnected;
		Logger.info("NetworkManager", "notifyNetworkChanged: " + isConnected);

		Intent intent = new Intent(".NetworkStateChanged");
		intent.putExtra(".NetworkCurrentState", networkConnected);
		LocalBroadcastManager.getInstance(context).sendBroadcast(intent);

		// Listeners run on the calling thread in HashMap order; adding or removing a listener
		// inside a callback throws ConcurrentModificationException.
		for (NetworkListener listener : listeners.keySet()) {
			listener.onNetworkChanged(networkConnected);
		}
	}

	/**
	 * 检测网络是否可用 No wifi or data network
	 */
	@SuppressWarnings("deprecation")
	public static boolean isNetworkConnected() {
		// The application context is used, so the result does not depend on any caller's context.
		Context context = IPCamApplication.getAppContext();
		ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connManager == null) {
			return false;
		}

		// API 21 and later query each Network, while older versions use getAllNetworkInfo; both
		// return true at the first CONNECTED network and false if none is found.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Network[] networks = connManager.getAllNetworks();
			if (networks != null && networks.length > 0) {
				NetworkInfo info = null;
				for (Network network : networks) {
					try {
						info = connManager.getNetworkInfo(network);
					} catch (NullPointerException e) {
						Logger.error("NetworkManager", "isNetworkConnected NullPointerException: " + e.getMessage());
					}
					if (info != null && info.getState().equals(NetworkInfo.State.CONNECTED)) {
						return true;
					}
				}
			}
		} else {
			NetworkInfo[] ni = connManager.getAllNetworkInfo();
			if (ni != null && ni.length > 0) {
				for (NetworkInfo info : ni) {
					if (info != null && info.getState() == NetworkInfo.State.CONNECTED) {
						Logger.info("Network", "NETWORKNAME: " + info.getTypeName());
						return true;
					}
				}
			}
		}
		return false;
	}

	public static boolean isWifiConnected(Context ctx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the wifi-type network is checked, and a null info counts as not connected.
		NetworkInfo info = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (info == null) {
			return false;
		} else {
			return info.isConnected();
		}
	}

	public static boolean isMobileConnected(Context ctx) {
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		return info != null && info.isConnected();
	}

	public interface NetworkListener {
		void onNetworkChanged(boolean networkState);
	}

	/**
	 * Used as a set: the keys are listeners and every value is null, so registering the same
	 * listener twice keeps one entry. Entries are held strongly until removeListener is called.
	 */
	private static HashMap<NetworkListener, Object> listeners = new HashMap<>();

	public static void addListener(NetworkListener listener) {
		listeners.put(listener, null);
	}

	public static void removeListener(NetworkListener listener) {
		listeners.remove(listener);
	}

}
