/*
 * Finds a channel string for the installed build and caches it at two levels. resolveChannel
 * checks a static field first, then shared preferences, which count only if saved under the
 * current version code, then the APK's META-INF entries. A value found in the APK is written back
 * to preferences together with the version code. The static field is assigned at each step, even
 * when that lookup comes back empty.
 */
package com.lanveto.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ChannelReader {
	private static String channel;

	public static String getChannel(Context context) {
		return resolveChannel(context, "gplay");
	}

	/**
	 * When every source is empty, the default is returned but not stored, so later calls repeat
	 * the preference and APK lookups.
	 */
	public static String resolveChannel(Context context, String defaultChannel) {
		if (!TextUtils.isEmpty(channel)) {
			return channel;
		}

		channel = readCachedChannel(context);
		if (!TextUtils.isEmpty(channel)) {
			return channel;
		}

		channel = readChannelFromApk(context, "acosch");
		if (!TextUtils.isEmpty(channel)) {
			saveChannel(context, channel);
			return channel;
		}
		return defaultChannel;
	}

	/**
	 * Returns empty when the version code can't be read, when nothing was saved, or when the saved
	 * code belongs to another version. An upgrade therefore forces a fresh scan of the APK.
	 */
	private static String readCachedChannel(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		int versionCode = getVersionCode(context);
		if (versionCode == -1) {
			return "";
		}
		int savedVersionCode = sp.getInt("acoschv", -1);
		if (savedVersionCode == -1) {
			return "";
		}
		if (versionCode != savedVersionCode) {
			return "";
		}
		return sp.getString("acosch", "");
	}

	/**
	 * Takes the first entry whose name starts with META-INF/ plus the prefix and returns
	 * everything after its first underscore. Example: META-INF/acosch_abc_1 splits into three
	 * parts, so the result is abc_1. A name without an underscore, no matching entry, or an I/O
	 * error yields empty.
	 */
	private static String readChannelFromApk(Context context, String prefix) {
		ZipFile zipFile = null;
		String entryName = "";
		String sourceDir = context.getApplicationInfo().sourceDir;
		prefix = "META-INF/" + prefix;
		try {
			zipFile = new ZipFile(sourceDir);
			Enumeration<?> entries = zipFile.entries();
			while (entries.hasMoreElements()) {
				String channelFile = ((ZipEntry) entries.nextElement()).getName();
				if (channelFile.startsWith(prefix)) {
					entryName = channelFile;
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (zipFile != null) {
				try {
					zipFile.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		String[] parts = entryName.split("_");
		if (parts != null && parts.length >= 2) {
			return entryName.substring(parts[0].length() + 1);
		}
		return "";
	}

	/**
	 * Returns -1 when the package info can't be read, and readCachedChannel treats that as no
	 * cache.
	 */
	private static int getVersionCode(Context context) {
		int versionCode = -1;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
			versionCode = packageInfo.versionCode;
			return versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * commit writes synchronously, so the cache is stored before resolveChannel returns.
	 */
	private static void saveChannel(Context context, String channel) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString("acosch", channel);
		editor.putInt("acoschv", getVersionCode(context));
		editor.commit();
	}
}
