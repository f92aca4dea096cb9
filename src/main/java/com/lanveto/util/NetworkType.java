package com.lanveto.util;

/**
 * getNetworkType never returns OTHER. MOBILE_3G covers every mobile radio not classed as 2G.
 */
public enum NetworkType {
	OFF, MOBILE_3G, MOBILE_2G, WIFI, OTHER
}
