package com.lanveto.util;

import android.text.TextUtils;

import com.lanveto.download.dialog.FileUtil;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class M3u8Utils {

	public static boolean isM3u8(String url) {
		return !TextUtils.isEmpty(url) && url.toLowerCase().contains(".m3u8");
	}

	/**
	 * The same text always gives the same name-based UUID string.
	 */
	public static String toUuid(String text) {
		return UUID.nameUUIDFromBytes(text.getBytes(StandardCharsets.UTF_8)).toString();
	}

	/**
	 * Last path segment without query and extension, e.g. "http://a/b/c.torrent?x=1" gives "c".
	 */
	public static String getFileName(String url) {
		int query = url.indexOf('?');
		return FileUtil.extractFileNameWithoutExt(query < 0 ? url : url.substring(0, query));
	}
}
