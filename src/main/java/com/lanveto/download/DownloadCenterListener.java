/*
 * Service-side task listener that mostly logs each event under one tag. onStart passes the task's
 * paused flag on to the service. onFinishAll, onNoDownloadingTask and onPauseAll stop the download
 * service, but only when the service's task manager reports nothing running. The other callbacks
 * have no effect beyond logging, and onStorageFull and onDownloading are empty.
 */
package com.lanveto.download;

import com.lanveto.download.item.DownloadItem;
import com.daldevik.helper.Logger;

import java.util.List;

/**
 * Implements the raw TaskListener type, so callbacks take plain DownloadItem and raw List
 * parameters.
 */
class DownloadCenterListener implements TaskListener {
    final DownloadCenterService service;

    DownloadCenterListener(DownloadCenterService downloadCenterService) {
        service = downloadCenterService;
    }

    @Override
    public void onPrepare() {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onPrepare()");
    }

    @Override
    public void onStart(DownloadItem task) {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onStart()");
        // A null task is ignored and the service is not notified.
        if (task != null) {
            boolean isPause = task.isPaused();
            service.onTaskStarted(isPause);
        }
    }

    @Override
    public void onError(DownloadItem task) {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onError()");
    }

    @Override
    public void onPause(DownloadItem task) {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onPause()");
    }

    @Override
    public void onAdd(List tasks) {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onAdd()");
    }

    @Override
    public void onStorageFull(DownloadItem task) {
    }

    @Override
    public void onDelete(List tasks) {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onDelete()");
    }

    @Override
    public void onUpdate(List tasks, int action) {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onUpdate()");
    }

    @Override
    public void onComplete(DownloadItem task) {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onComplete()");
    }

    @Override
    public void onFinishAll() {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onFinishAll()");
        // Finishing all tasks does not by itself stop the service; it stays up while the task
        // manager reports a running task.
        if (service.taskManager.isRunning()) {
            Logger.info("DownloadCenterService", "Video has Task Running!");
        } else {
            service.stopDownloadService();
        }
    }

    @Override
    public void onLoad(List tasks) {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onLoad()");
    }

    @Override
    public void onNoDownloadingTask() {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onNoDowningTask");
        // Same guard as onFinishAll: the service is stopped only when nothing is running.
        if (service.taskManager.isRunning()) {
            Logger.info("DownloadCenterService", "APK or Video has Task Running!!");
        } else {
            service.stopDownloadService();
        }
    }

    @Override
    public void onNetworkWifi() {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onNetworkWifi()");
    }

    @Override
    public void onNetworkNotWifi() {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onNetworkNotWifi()");
    }

    @Override
    public void onNoNetwork() {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onNoNetwork()");
    }

    @Override
    public void onUnmountedSdCard(boolean isNeedStopped) {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onUnmountedSdCard()");
    }

    @Override
    public void onMountedSdCard() {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onMountedSdCard()");
    }

    @Override
    public void onPauseAll() {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onPauseAll");
        // Same guard after pausing everything: only a manager that is not running lets the service
        // stop.
        if (service.taskManager.isRunning()) {
            Logger.info("DownloadCenterService", "APK or Video has Task Running!");
        } else {
            service.stopDownloadService();
        }
    }

    @Override
    public void onDownloading(DownloadItem task) {
    }
}
