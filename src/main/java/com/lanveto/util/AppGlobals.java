/*
 * Holds process-wide static state: an application Context that getAppContext returns once
 * setAppContext has stored it, a debug flag that starts as true, and image display options built
 * on first request. It also derives a memory budget from the heap size class the system grants the
 * app.
 */
package com.lanveto.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;

import com.lanveto.utorrent.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class AppGlobals {
	public static Context getAppContext() {
		return appContext;
	}

	public static void setAppContext(Context appContext) {
		AppGlobals.appContext = appContext;
	}

	private static boolean debug = true;

	public static void setDebug(boolean debugmode) {
		debug = debugmode;
	}

	/**
	 * Returns one seventh of the app's heap limit in bytes. The large-heap class replaces the
	 * normal one only when the manifest flag is set and the API level is Honeycomb or later.
	 * Example: a class of 64 gives 64*1024*1024/7 = 9586980 bytes.
	 */
	public static int getMemoryClass(Context context) {
		ActivityManager activityManager = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		boolean largeHeap = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_LARGE_HEAP) != 0;
		int memoryClass = activityManager.getMemoryClass();
		if (largeHeap && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			memoryClass = activityManager.getLargeMemoryClass();
		}
		return memoryClass * 1024 * 1024 / 7;
	}

	private static Context appContext;

	public static boolean isDebug() {
		return debug;
	}

	private static DisplayImageOptions imageOptions;

	/**
	 * The options are built on the first call and reused afterwards. They show the same drawable
	 * while loading, for an empty URI and on failure, and cache images both in memory and on disk.
	 */
	public static DisplayImageOptions getImageOptions() {
		if (imageOptions == null) {
			imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
					.cacheOnDisk(true)
					.showImageOnLoading(R.mipmap.a7).showImageForEmptyUri(R.mipmap.a7).
								showImageOnFail(R.mipmap.a7)
					.build();
		}
		return imageOptions;
	}

}
