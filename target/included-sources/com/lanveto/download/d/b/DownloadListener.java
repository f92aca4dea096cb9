package com.lanveto.download.d.b;

import com.lanveto.download.d.DownloadItem;

public interface DownloadListener<T extends DownloadItem>{
    void onAdded(T item);
    void onProgress(T item, long size);
    void onFinished(T item, String savePath, boolean success);
    void onStarted(T item);
    void onPaused(T item);
    void onFailed(T item);
}
