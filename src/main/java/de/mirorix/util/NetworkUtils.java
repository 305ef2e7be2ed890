/*
 * Answers questions about the current network through the system ConnectivityManager from the
 * application context. It reports whether any network is up, whether Wi-Fi is connected, and
 * whether the active network counts as slow. getTimeout combines these checks into one of three
 * values, and ConnectivityReceiver uses isSlowConnection.
 */
package de.mirorix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import de.mirorix.application.MyApplication;

public class NetworkUtils {

	public static boolean isConnectedOrConnecting() {
		NetworkInfo info = connectivityManager().getActiveNetworkInfo();
		return (info != null && info.isConnectedOrConnecting());
	}

	/**
	 * GPRS, EDGE, CDMA and 1xRTT, along with any subtype not listed here, count as slow. The EVDO
	 * variants, the HSPA family, UMTS, eHRPD and LTE count as fast.
	 */
	private static boolean isFastMobile(int subType) {
		switch (subType) {
			case TelephonyManager.NETWORK_TYPE_1xRTT:
				return false;
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return false;
			case TelephonyManager.NETWORK_TYPE_EDGE:
				return false;
			case TelephonyManager.NETWORK_TYPE_EVDO_0:
				return true;
			case TelephonyManager.NETWORK_TYPE_EVDO_A:
				return true;
			case TelephonyManager.NETWORK_TYPE_GPRS:
				return false;
			case TelephonyManager.NETWORK_TYPE_HSDPA:
				return true;
			case TelephonyManager.NETWORK_TYPE_HSPA:
				return true;
			case TelephonyManager.NETWORK_TYPE_HSUPA:
				return true;
			case TelephonyManager.NETWORK_TYPE_UMTS:
				return true;
			case TelephonyManager.NETWORK_TYPE_EHRPD:
				return true;
			case TelephonyManager.NETWORK_TYPE_EVDO_B:
				return true;
			case TelephonyManager.NETWORK_TYPE_HSPAP:
				return true;
			case TelephonyManager.NETWORK_TYPE_LTE:
				return true;
			default:
				return false;
		}
	}

	private static boolean isHighSpeed(NetworkInfo info) {
		DebugLog.debug(NetworkUtils.class,
				"network type: " + info.getTypeName() + ", subtype: " + info.getSubtypeName());
		// Wi-Fi is always fast and mobile depends on its subtype. Every other connection type is
		// treated as slow.
		switch (info.getType()) {
			case ConnectivityManager.TYPE_WIFI:
				return true;
			case ConnectivityManager.TYPE_MOBILE:
				return isFastMobile(info.getSubtype());
			default:
				return false;
		}
	}

	public static boolean isWifi() {
		NetworkInfo info = connectivityManager().getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return info != null && info.isConnected();
	}

	public static boolean isSlowConnection() {
		NetworkInfo info = connectivityManager().getActiveNetworkInfo();
		// With no active network this returns false, so having no network is not reported as slow.
		return info != null && !isHighSpeed(info);
	}

	public static int getTimeout() {
		// Wi-Fi is checked first. Otherwise a slow mobile connection gives 20000, while a fast
		// mobile connection or no network gives 10000.
		if (isWifi()) {
			return 5000;
		} else if (isSlowConnection()) {
			return 20000;
		} else {
			return 10000;
		}
	}

	private static ConnectivityManager connectivityManager() {
		return (ConnectivityManager) MyApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
	}
}
