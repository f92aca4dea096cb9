package com.lanveto.download;

import com.lanveto.download.d.DownloadItem;
import com.daldevik.helper.Logger;

import java.util.List;

/**
 * Mostly logs. Finish-all, no-downloading-task and pause-all stop the download service, but only
 * when the service's task manager is not running.
 */
class DownloadCenterListener implements TaskListener {
    final DownloadCenterService service;

    DownloadCenterListener(DownloadCenterService downloadCenterService) {
        service = downloadCenterService;
    }

    @Override
    public void onPrepare2() {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onPrepare()");
    }

    @Override
    public void onStart2(DownloadItem task) {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onStart()");
        // Null tasks are ignored. The paused state is passed on so the service can react to it.
        if (task != null) {
            boolean isPause = task.isPaused();
            service.onTaskStarted(isPause);
        }
    }

    @Override
    public void onError2(DownloadItem task) {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onError()");
    }

    @Override
    public void onPause2(DownloadItem task) {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onPause()");
    }

    @Override
    public void onAdd2(List tasks) {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onAdd()");
    }

    @Override
    public void onTaskCanceled(DownloadItem task) {
    }

    @Override
    public void onDelete2(List tasks) {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onDelete()");
    }

    @Override
    public void onUpdate2(List tasks, int flag) {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onUpdate()");
    }

    @Override
    public void onComplete2(DownloadItem task) {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onComplete()");
    }

    @Override
    public void onFinishAll2() {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onFinishAll()");
        // Any task still running keeps the service alive.
        if (service.taskManager.isRunning()) {
            Logger.info("DownloadCenterService", "Video has Task Running!");
        } else {
            service.stopDownloadService();
        }
    }

    @Override
    public void onLoad2(List tasks) {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onLoad()");
    }

    @Override
    public void onNoDowningTask() {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onNoDowningTask");
        // Same guard as onFinishAll2: the service is stopped only when nothing is running.
        if (service.taskManager.isRunning()) {
            Logger.info("DownloadCenterService", "APK or Video has Task Running!!");
        } else {
            service.stopDownloadService();
        }
    }

    @Override
    public void onNetworkWifi2() {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onNetworkWifi()");
    }

    @Override
    public void onNetworkNotWifi2() {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onNetworkNotWifi()");
    }

    @Override
    public void onNoNetwork2() {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onNoNetwork()");
    }

    @Override
    public void onUnmountedSdCard2(boolean isNeedStopped) {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onUnmountedSdCard()");
    }

    @Override
    public void onMountedSdCard2() {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onMountedSdCard()");
    }

    @Override
    public void onPauseAll() {
        Logger.info("DownloadCenterService", "DownloadCenterService>>>onPauseAll");
        // Pausing everything stops the service unless a task is still running.
        if (service.taskManager.isRunning()) {
            Logger.info("DownloadCenterService", "APK or Video has Task Running!");
        } else {
            service.stopDownloadService();
        }
    }

    @Override
    public void onTaskRemoved(DownloadItem task) {
    }
}
