/*
 * Receives per-item download events: pending, start, a size while downloading, pause, completion,
 * and errors with a sync-failure flag.
 */
package com.lanveto.download.item.runner;

import com.lanveto.download.item.DownloadItem;

public interface DownloadListener<T extends DownloadItem>{
    void onPending(T item);
    void onDownloading(T item, long size);
    void onError(T item, String error, boolean isSyncFail);
    void onStart(T item);
    void onPause(T item);
    void onComplete(T item);
}
