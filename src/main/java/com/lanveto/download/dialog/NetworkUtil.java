/*
 * Classifies the device's current connection as a NetworkType. getActiveNetwork supplies the
 * usable active network or null. Both classifiers then check for Wi-Fi by connectivity type and
 * otherwise ask the telephony service for the radio type. Neither classifier returns OTHER,
 * because every connection that isn't Wi-Fi goes through the telephony switch.
 */
package com.lanveto.download.dialog;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

public class NetworkUtil {
    public static NetworkInfo getActiveNetwork(Context context) {
        try {
            // Returns null both when there is no active network and when the active one is not
            // available, and swallows any exception from the system service, so callers see the
            // device as offline.
            NetworkInfo networkInfo = ((ConnectivityManager) (context.getSystemService(Context.CONNECTIVITY_SERVICE))).getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isAvailable()) {
                return networkInfo;
            }
            return null;
        } catch (Exception e) {
            return null;
        }
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo networkInfo = getActiveNetwork(context);
        if (networkInfo == null) {
            return NetworkType.OFF;
        }
        if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
            return NetworkType.WIFI;
        }
        // GPRS, EDGE and CDMA count as 2G; every other radio type, LTE and unknown included, falls
        // into MOBILE_3G here.
        switch (((TelephonyManager) (context.getSystemService(Context.TELEPHONY_SERVICE))).getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return NetworkType.MOBILE_2G;
            default:
                return NetworkType.MOBILE_3G;
        }
    }

    public static NetworkType getDetailedNetworkType(Context context) {
        NetworkInfo networkInfo = getActiveNetwork(context);
        if (networkInfo == null) {
            return NetworkType.OFF;
        }
        if (ConnectivityManager.TYPE_WIFI == networkInfo.getType()) {
            return NetworkType.WIFI;
        }
        switch (((TelephonyManager) (context.getSystemService(Context.TELEPHONY_SERVICE))).getNetworkType()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
                return NetworkType.MOBILE_2G;
            // Only this variant separates LTE as MOBILE_4G; otherwise it matches getNetworkType.
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NetworkType.MOBILE_4G;
            default:
                return NetworkType.MOBILE_3G;
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        // True for any classification except OFF, so an active but unavailable network counts as
        // offline.
        if (getNetworkType(context) != NetworkType.OFF) {
            return true;
        }
        return false;
    }
}
