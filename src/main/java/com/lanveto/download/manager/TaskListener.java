package com.lanveto.download.manager;

import com.lanveto.download.item.DownloadItem;

/**
 * Manager callbacks. onTaskError may carry "-1008" as the item's error code, set by checkStorageFull.
 */
public interface TaskListener<T extends DownloadItem> {

    void onStarted();

    void onTaskStart(T task);

    void onTaskError(T item);

    void onTaskFailed(T task, String error);

    void onTaskProgress(T task, long progress);

    void onQueueEmpty();

    void onStopped();

    void onTaskStop(T task);

    void onTaskComplete(T task);

    void onQueueChanged();
}
