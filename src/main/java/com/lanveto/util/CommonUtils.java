/*
 * Groups helpers for version and device info, time formatting, launching store, file and web view
 * screens, local address lookup and storage mount discovery. Most methods catch exceptions and
 * fall back to a fixed value instead of throwing. The only state is a device id, which is cached
 * in a static field after DeviceId produces it.
 */
package com.lanveto.util;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.lanveto.player.WebViewActivity;
import com.daldevik.helper.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class CommonUtils {

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/**
	 * Returns 0 if the package info lookup throws.
	 */
	public static int getVersionCode(Context context) {
		int versionCode = 0;
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = info.versionCode;
		} catch (Exception e) {
		}
		return versionCode;
	}

	/**
	 * Formats seconds as mm:ss below an hour and hh:mm:ss otherwise. Zero or negative input gives
	 * 00:00, and 100 hours or more gives 99:59:59. Example: 3725 gives mins 62, so hours 1, mins 2
	 * and seconds 3725-3600-120=5, which makes 01:02:05.
	 */
	public static String formatDuration(int duration) {
		StringBuilder result = new StringBuilder();
		if (duration <= 0) {
			return "00:00";
		}
		int mins = duration / 60;
		if (mins < 60) {
			result.append(padTwoDigits(mins));
			duration -= (mins * 60);
			result.append(":");
			result.append(padTwoDigits(duration));
		} else {
			int hours = mins / 60;
			if (hours > 99)
				return "99:59:59";
			mins -= (hours * 60);
			result.append(padTwoDigits(hours));
			result.append(":");
			result.append(padTwoDigits(mins));
			duration -= (hours * 3600) + (mins * 60);
			result.append(":");
			result.append(padTwoDigits(duration));
		}

		return result.toString();
	}

	public static String getDefaultId() {
		return "0";
	}

	/**
	 * Pads only 0 through 9. Negative values and values of two or more digits come back unchanged,
	 * so -5 stays -5.
	 */
	public static String padTwoDigits(int val) {
		if ((val >= 0) && (val < 10)) {
			return "0" + Integer.toString(val);
		}

		return "" + val;
	}

	/**
	 * Formats an epoch millisecond value as month-day hour:minute in the default locale and time
	 * zone, without the year. A new formatter is created on each call.
	 */
	public static String formatDate(long datetime) {

		final Locale current = Locale.getDefault();
		SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm", current);
		formatter.setTimeZone(TimeZone.getDefault());

		return formatter.format(datetime);
	}

	/**
	 * The fallback v 1.0.1 is kept only when the lookup throws; otherwise versionName is returned
	 * as it is.
	 */
	public static String getVersionName(Context context) {
		String ver = "v 1.0.1";
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			ver = info.versionName;
		} catch (Exception e) {
		}
		return ver;
	}

	public static void openMarketDetails(Context context, String pkgName) {
		openMarket(context, pkgName, false);
	}

	/**
	 * Builds language_country from the default locale, such as en_US. The country part can be
	 * empty, which gives en_.
	 */
	public static String getLocale(Context context) {
		String lang = "unknown";
		try {
			lang = Locale.getDefault().getLanguage() + "_" + Locale.getDefault().getCountry();
		} catch (Exception e) {
		}
		return lang;
	}

	/**
	 * With ifAsset set, tries the explicit store component first and stops if it launched.
	 * Otherwise, or if that fails, it sends a generic market URI view intent and ignores the case
	 * where no activity handles it. NEW_TASK is added because the context need not be an activity.
	 */
	public static void openMarket(Context context, String pkgName, boolean ifAsset) {
		if (context == null) {
			return;
		}
		if (ifAsset) {
			boolean isAsset = tryOpenMarket(context, pkgName);
			if (isAsset) {
				return;
			}
		}
		String url = "market://details?id=" + pkgName;
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException anfe) {
		}
	}

	/**
	 * Targets a fixed component by package and class name. Any exception from starting it returns
	 * false, so the caller can fall back to the generic intent.
	 */
	public static boolean tryOpenMarket(Context context, String pkgName) {
		String url = "market://details?id=" + pkgName;
		Uri uri = Uri.parse(url);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.setComponent(new ComponentName("com.android.vending", "com.android.vending.AssetBrowserActivity"));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
			return true;
		} catch (Exception e) {
			return false;
		}

	}

	/**
	 * The id is fetched through DeviceId and cached in a static field. An empty result is fetched
	 * again on the next call.
	 */
	public static String getDeviceUuid(Context context) {
		if (TextUtils.isEmpty(deviceUuid)) {
			deviceUuid = DeviceId.getDeviceId(context);
		}
		return deviceUuid;
	}

	/**
	 * Reports false instead of throwing if starting the activity fails; the intent carries only a
	 * file URI.
	 */
	public static boolean openFile(Context context, String path) {
		boolean opened = true;
		try {
			Intent intent = new Intent();
			File file = new File(path);
			intent.setData(Uri.fromFile(file));
			context.startActivity(intent);
		} catch (Throwable e) {
			opened = false;
			e.printStackTrace();
		}
		return opened;
	}

	/**
	 * Returns the URL-encoded model name, or null if UTF-8 is reported unsupported.
	 */
	public static String getDeviceModel() {
		String newModel = null;
		try {
			String model = Build.MODEL;
			newModel = URLEncoder.encode(model, "utf-8");
		} catch (UnsupportedEncodingException e) {
		}
		return newModel;
	}

	public static String getOsName() {
		return "ANDROID";
	}

	/**
	 * Below Lollipop this reads the single legacy ABI field; from Lollipop on it reads the first
	 * entry of the supported list. It returns unknown if either read throws.
	 */
	public static String getCpuAbi() {
		String cpuAbi = "unknown";
		try {
			if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				cpuAbi = Build.CPU_ABI;
			} else {
				cpuAbi = Build.SUPPORTED_ABIS[0];
			}
		} catch (Exception e) {
		}
		return cpuAbi;
	}

	/**
	 * Returns the first non-loopback address with a 4-byte raw form on an interface whose name
	 * contains wlan or ap. It returns null when nothing matches or enumeration fails.
	 */
	public static String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				String name = intf.getName();
				if (name.contains("wlan") || name.contains("ap")) {
					for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
						InetAddress inetAddress = enumIpAddr.nextElement();
						if (!inetAddress.isLoopbackAddress() && inetAddress.getAddress().length == 4) {
							return inetAddress.getHostAddress();
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	/**
	 * Does nothing for a null context or an empty URL. Otherwise the URL goes to WebViewActivity
	 * under webUrl, with openType set to 1.
	 */
	public static void openWebView(Context context, String url) {
		if (context == null || TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent = new Intent(context, WebViewActivity.class);
		intent.putExtra("webUrl", url);
		intent.putExtra("openType", 1);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	private static String deviceUuid;

	/**
	 * 获取当前机型外部存储位置 确定当前凡是外部存储路径
	 */
	public static List<String> getExternalStorageDirs() {
		// Reads /proc/mounts and skips lines containing legacy or obb. From lines mentioning
		// storage it keeps the second space-separated field if that is a readable, writable
		// directory not already listed.
		List<String> list = new ArrayList<>();
		Runtime runtime = Runtime.getRuntime();
		String line;
		try {
			Process process = runtime.exec("cat /proc/mounts");
			BufferedInputStream bs = new BufferedInputStream(process.getInputStream());
			BufferedReader reader = new BufferedReader(new InputStreamReader(bs));
			while ((line = reader.readLine()) != null) {
				if (line.contains("legacy"))
					continue;
				if (line.contains("storage") && !line.contains("obb")) {
					String[] fields = TextUtils.split(line, " ");
					String item = fields[1];
					// 确定是一个目录
					File f = new File(item);
					if (f.exists() && f.isDirectory() && f.canRead() && f.canWrite() && !list.contains(item)) {
						list.add(item);
					}
					if (process.waitFor() != 0) {
						if (process.exitValue() == 1) {
							Logger.error("ComminUtils", "命令执行失败!");
						}
					}
				}
			}
			reader.close();
			bs.close();
			// When no mount qualifies or reading fails, the result is the primary external storage
			// path if it is mounted, and an empty list otherwise.
			if (!list.isEmpty()) {
				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			list.add(Environment.getExternalStorageDirectory().getAbsolutePath());
		}
		return list;
	}
}
