package com.lanveto.download;

import com.lanveto.download.d.DownloadItem;

import java.util.List;

/**
 * Callbacks for the task lifecycle, plus network and storage changes, for one item type.
 */
public interface TaskListener<B extends DownloadItem> {
    void onPrepare2();

    void onStart2(B task);

    void onError2(B task);

    void onPause2(B task);

    void onAdd2(List<B> tasks);

    void onTaskRemoved(B task);

    void onDelete2(List<B> tasks);

    void onUpdate2(List<B> tasks, int res);

    void onComplete2(B task);

    void onFinishAll2();

    void onLoad2(List<B> tasks);

    void onNoDowningTask();

    void onNetworkWifi2();

    void onNetworkNotWifi2();

    void onTaskCanceled(B task);

    void onNoNetwork2();

    void onUnmountedSdCard2(boolean isNeedStopped);

    void onMountedSdCard2();

    void onPauseAll();
}
