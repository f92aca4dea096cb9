package com.lanveto.util;

import android.content.Intent;

/**
 * If reading throws, for example on a null intent, these return the given default, or null for
 * strings.
 */
public class IntentExtras {
	public final static int getIntExtra(Intent intent, String key, int defaultValue) {
		try {
			return intent.getIntExtra(key, defaultValue);
		} catch (Exception e) {
		}
		return defaultValue;
	}

	public final static String getStringExtra(Intent intent, String key) {
		try {
			return intent.getStringExtra(key);
		} catch (Exception e) {
		}
		return null;
	}

	public final static boolean getBooleanExtra(Intent intent, String key, boolean defaultValue) {
		try {
			return intent.getBooleanExtra(key, defaultValue);
		} catch (Exception e) {
		}
		return defaultValue;
	}


}
