/*
 * Builds the download center when the service is created: a storage worker thread, the video
 * engine fed by it, a listener that reports the engine's events back to the service, and the
 * engine's registration under DownloadTask.class. Destroying the service stops the center.
 */
package com.lanveto.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lanveto.download.manager2.VideoDownloader;
import com.lanveto.download.storage.TaskManager;
import com.lanveto.download.task.DownloadTask;

/**
 * The download service. It is started and bound by DownloadServiceManager; bound clients reach the
 * DownloadCenter through DownloadCenterBinder. It owns the video engine and the worker that runs
 * the database tasks.
 */
public class DownloadCenterService extends Service {
    DownloadCenter downloadCenter;
    VideoDownloader taskManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // Created first because the engine is registered with it at the end of onCreate.
        downloadCenter = new DownloadCenter(this);
        // Started here, on the main thread, so the worker posts its results to the main thread.
        TaskManager storageTasks = new TaskManager();
        storageTasks.start();
        taskManager = new VideoDownloader(this, storageTasks);
        // Added before registration, so the listener is in place by the time the center can reach
        // the engine.
        taskManager.addListener(new DownloadCenterListener(this));
        downloadCenter.registerTaskManager(DownloadTask.class, taskManager);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new binder wrapping this service.
        return new DownloadCenterBinder(this);
    }

    /**
     * Called when a task starts. The binding keeps the service alive, so nothing more is needed.
     */
    void onTaskStarted(boolean isPaused) {
    }

    /**
     * Stops the started service once nothing downloads; it lives on while bound.
     */
    void stopDownloadService() {
        stopSelf();
    }

    @Override
    public void onDestroy() {
        downloadCenter.stop();
        super.onDestroy();
    }
}
