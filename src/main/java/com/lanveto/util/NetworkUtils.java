/*
 * Classifies the current connection in two ways from the same active-network lookup.
 * getNetworkTypeCode returns a numeric string per radio type, and getNetworkType returns a coarse
 * NetworkType value. Both treat a missing or unavailable network as no connection.
 */
package com.lanveto.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtils {
	public static boolean enabled = true;

	/**
	 * Returns null instead of an unavailable network, and also when the lookup throws.
	 */
	public static NetworkInfo getActiveNetwork(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = cm.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				return networkInfo;
			} else {
				return null;
			}
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Returns an empty string for a null context, for no network, or for a type that is neither
	 * Wi-Fi nor mobile. Wi-Fi gives 1. Mobile gives a code per radio type, with -1 for any type
	 * not listed; for example, LTE gives 14 and HSPAP gives 12.
	 */
	public static String getNetworkTypeCode(Context context) {
		if (context == null) {
			return "";
		}
		String networkCode = "";
		NetworkInfo active = NetworkUtils.getActiveNetwork(context);
		if (active != null) {
			if (active.getType() == ConnectivityManager.TYPE_WIFI) {
				networkCode = "1";
			} else if (active.getType() == ConnectivityManager.TYPE_MOBILE) {
				TelephonyManager telephonyManager = (TelephonyManager) context
						.getSystemService(Context.TELEPHONY_SERVICE);
				switch (telephonyManager.getNetworkType()) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
					networkCode = "2";
					break;
				case TelephonyManager.NETWORK_TYPE_EDGE:
					networkCode = "3";
					break;
				case TelephonyManager.NETWORK_TYPE_UMTS:
					networkCode = "4";
					break;
				case TelephonyManager.NETWORK_TYPE_HSDPA:
					networkCode = "5";
					break;
				case TelephonyManager.NETWORK_TYPE_HSUPA:
					networkCode = "6";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPA:
					networkCode = "7";
					break;
				case TelephonyManager.NETWORK_TYPE_CDMA:
					networkCode = "8";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_0:
					networkCode = "9";
					break;
				case TelephonyManager.NETWORK_TYPE_EVDO_A:
					networkCode = "10";
					break;
				case TelephonyManager.NETWORK_TYPE_HSPAP:
					networkCode = "12";
					break;
				case TelephonyManager.NETWORK_TYPE_1xRTT:
					networkCode = "11";
					break;
				case TelephonyManager.NETWORK_TYPE_LTE:
					networkCode = "14";
					break;
				default:
					networkCode = "-1";
				}
			}
		}
		return networkCode;
	}

	/**
	 * Any active type other than Wi-Fi, not only mobile, goes through the telephony switch. Only
	 * GPRS, EDGE and CDMA count as 2G; every other radio type counts as 3G.
	 */
	public static NetworkType getNetworkType(Context context) {
		NetworkInfo active = NetworkUtils.getActiveNetwork(context);
		if (active == null) {
			return NetworkType.OFF;
		} else if (ConnectivityManager.TYPE_WIFI == active.getType()) {
			return NetworkType.WIFI;
		} else {
			switch (((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE))
					.getNetworkType()) {
			case TelephonyManager.NETWORK_TYPE_GPRS:
			case TelephonyManager.NETWORK_TYPE_EDGE:
			case TelephonyManager.NETWORK_TYPE_CDMA:
				return NetworkType.MOBILE_2G;
			default:
				return NetworkType.MOBILE_3G;
			}
		}
	}
}
