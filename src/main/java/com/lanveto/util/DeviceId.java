/*
 * Produces a device identifier and keeps it in two places: the PreferenceStore under uuid and a
 * uuid.data file in a folder under the public Downloads directory. getDeviceId first asks
 * loadStoredId, which checks preferences and then the file. Only when both are empty does it build
 * a new value from the Android ID, Wi-Fi MAC, model and manufacturer. It converts that value with
 * M3u8Utils.toUuid, then writes the result to both places.
 */
package com.lanveto.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringReader;
import java.util.Random;

public class DeviceId {

	public static String getModel() {
		String model = Build.MODEL;
		if (model == null) {
			model = "";
		}
		return model;
	}

	/**
	 * If the four values together trim to empty, a persisted random 16-character string is used in
	 * their place before the conversion.
	 */
	public static String getDeviceId(Context context) {
		String result = loadStoredId(context);
		if (result == null || result.isEmpty()) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			// mac地址
			String macAddress = "";
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			if (wm != null) {
				WifiInfo info = wm.getConnectionInfo();
				if (info != null) {
					macAddress = info.getMacAddress();
				}
			}
			// device model
			String model = getModel();
			// device maufacturer
			String manufacturer = getManufacturer();
			result = (androidId + macAddress + model + manufacturer).trim();
			// 如果首次取不到唯一标识，生成随机标识存起来
			// 如果有，根据唯一标识生成UUID
			if (result.equals("")) {
				result = generateRandomId(context, 16);
			}
			result = M3u8Utils.toUuid(result);
			backupDeviceId(result);
			PreferenceStore.getInstance().setString("uuid", result);
		}
		return result;
	}

	/**
	 * The string is generated once and saved under uuid_random. Later calls return that same
	 * string whatever length they request. Each character is drawn at random from the 62 digits
	 * and letters.
	 */
	public static String generateRandomId(Context context, int length) {
		PreferenceStore preference = PreferenceStore.getInstance();
		String random = preference.getString("uuid_random", null);
		if (random == null) {
			StringBuffer alphabet = new StringBuffer(
					"0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ");
			StringBuffer buffer = new StringBuffer();
			Random r = new Random();
			int range = alphabet.length();
			for (int i = 0; i < length; i++) {
				buffer.append(alphabet.charAt(r.nextInt(range)));
			}
			random = buffer.toString();
			preference.setString("uuid_random", random);
		}
		return random;
	}

	/**
	 * Joins all lines without separators; returns null if reading fails.
	 */
	private static String readFile(File file) {
		BufferedReader reader = null;
		String temp = null;
		try {
			reader = new BufferedReader(new FileReader(file));
			StringBuilder sb = new StringBuilder(32);
			while ((temp = reader.readLine()) != null) {
				sb.append(temp);
			}
			return sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	/**
	 * Skips null or empty ids and writes only when no backup file exists, so an existing uuid.data
	 * is never replaced here.
	 */
	public static void backupDeviceId(String id) {
		if (id == null || id.equals(""))
			return;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String parentPath = getUuidDirectory();
			File uuidFile = new File(parentPath + "uuid.data");
			if (!uuidFile.exists()) {
				writeFile(id, parentPath, "uuid.data");
			}
		}
	}

	/**
	 * Deletes and recreates the target file, then copies the string through a 2048-char buffer. On
	 * an I/O failure the partly written file is deleted.
	 */
	public static void writeFile(String data, String sdCardBaseDir, String fileName) {
		BufferedReader reader = null;
		BufferedWriter writer = null;
		File file = new File(sdCardBaseDir + fileName);
		try {
			if (file.exists()) {
				file.delete();
			}
			file.createNewFile();
			reader = new BufferedReader(new StringReader(data));
			writer = new BufferedWriter(new FileWriter(file));
			char[] buf = new char[2048];
			int count;
			while ((count = reader.read(buf)) != -1) {
				writer.write(buf, 0, count);
			}
			writer.flush();
		} catch (IOException e) {
			e.printStackTrace();
			if (file != null && file.exists()) {
				file.delete();
			}
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

	public static String getManufacturer() {
		String manufacturer = Build.MANUFACTURER;
		if (manufacturer == null) {
			manufacturer = "";
		}
		return manufacturer;
	}

	/**
	 * A stored value of NULL counts as missing, and so does no value. In that case an existing
	 * backup file is read and its content copied into preferences. If the value is still the text
	 * NULL afterwards, null is returned.
	 */
	public static String loadStoredId(Context context) {
		PreferenceStore preference = PreferenceStore.getInstance();
		String result = preference.getString("uuid", null);
		if (result == null || "NULL".equals(result)) {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				String parentPath = getUuidDirectory();
				File uuidFile = new File(parentPath + "uuid.data");
				if (uuidFile.exists()) {
					result = readFile(uuidFile);
					preference.setString("uuid", result);
				}
			}
			if ("NULL".equals(result)) {
				result = null;
			}
		}
		return result;
	}

	/**
	 * Creates the directory when it is absent. The returned path ends with a slash, so callers
	 * append the file name directly.
	 */
	private static String getUuidDirectory() {
		String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
				+ "/com.polyvideo.player/UUID/";
		File directory = new File(path);
		if (!directory.exists()) {
			directory.mkdirs();
		}
		return path;
	}
}
