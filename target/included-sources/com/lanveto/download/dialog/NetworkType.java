package com.lanveto.download.dialog;

/**
 * NetworkUtil never returns OTHER. MOBILE_4G comes only from getDetailedNetworkType.
 */
public enum NetworkType {
    OFF,
    MOBILE_3G,
    MOBILE_2G,
    WIFI,
    OTHER,
    MOBILE_4G
}
