package com.lanveto.download.dialog;

import android.text.TextUtils;

import com.lanveto.download.task.DownloadTask;
import com.daldevik.helper.Logger;

public class DownloadUrlUpdateHelper {

    /**
     * Defaults to refresh. Without a sourceUrl, m3u8 always refreshes; otherwise only an audio or
     * video mime (empty counts) skips it. With a sourceUrl, only an http(s) url active within
     * 3600000 ms and a media mime skips it. httpResponseCode and contentLength are not read.
     */
    public static boolean needUrlRefresh(DownloadTask downloadTask, int httpResponseCode, String mime, long contentLength) {

        boolean needRefresh = true;

        if (TextUtils.isEmpty(downloadTask.sourceUrl)) {

            if (TextUtils.equals(downloadTask.fileExtension, "m3u8")) {
                Logger.info("DownloadUrlUpdateHelper", "m3u8 地址，需要重新嗅探");
            } else {
                if (MediaFormatDetector.isVideoContentType(mime) || MediaFormatDetector.isAudioContentType(mime))
                    needRefresh = false;
            }

        } else {

            String scheme = downloadTask.url;

            // 一小时内的 http(s) 地址无需刷新
            if ((scheme.startsWith("http://") || scheme.startsWith("https://"))
                    && System.currentTimeMillis() - downloadTask.lastActiveTime <= 3600000L) {

                if (MediaFormatDetector.isVideoContentType(mime) || MediaFormatDetector.isAudioContentType(mime))
                    needRefresh = false;

            }

        }

        return needRefresh;
    }


    /**
     * Always returns null here, so callers must handle null.
     */
    public static DownloadRunnable createUrlUpdater(DownloadTask downloadTask, UrlUpdateListener updateListener) {

        return null;
    }
}
