/*
 * Callbacks a task manager fires for task lifecycle events, for batch changes to lists of tasks,
 * and for changes in network and external storage state. B is the item type the callbacks carry.
 */
package com.lanveto.download;

import com.lanveto.download.item.DownloadItem;

import java.util.List;

public interface TaskListener<B extends DownloadItem> {
    void onPrepare();

    void onStart(B task);

    void onError(B task);

    void onPause(B task);

    void onAdd(List<B> tasks);

    void onDownloading(B task);

    void onDelete(List<B> tasks);

    void onUpdate(List<B> tasks, int action);

    void onComplete(B task);

    void onFinishAll();

    void onLoad(List<B> tasks);

    void onNoDownloadingTask();

    void onNetworkWifi();

    void onNetworkNotWifi();

    void onStorageFull(B task);

    void onNoNetwork();

    void onUnmountedSdCard(boolean isNeedStopped);

    void onMountedSdCard();

    void onPauseAll();
}
