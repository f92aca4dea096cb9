/*
 * Keeps one process-wide instance that binds to DownloadCenterService and hands its task manager
 * to a VideoDownloadController. The controller exists from construction but has no engine.
 * bindDownloadService starts and binds the service, and the connection callback starts the
 * download center and calls controller.init with its DownloadTask manager. On disconnect the
 * service and connection fields are cleared and the controller releases its downloader, so a later
 * bindDownloadService call binds again.
 */
package com.lanveto.download.controller;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.lanveto.download.DownloadCenterApi;
import com.lanveto.download.DownloadCenterBinder;
import com.lanveto.download.DownloadCenterService;
import com.lanveto.download.TaskManager;
import com.lanveto.download.task.DownloadTask;
import com.daldevik.helper.Logger;

public class DownloadServiceManager {
    private static DownloadServiceManager instance;
    DownloadCenterApi service;
    ServiceConnection serviceConnection;
    private Context context;
    public VideoDownloadController controller;

    private DownloadServiceManager(Context context) {
        this.context = context.getApplicationContext();
        controller = new VideoDownloadController(null, this.context);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance whatever
     * context they pass.
     */
    public static DownloadServiceManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadServiceManager.class) {
                if (instance == null) {
                    instance = new DownloadServiceManager(context);
                }
            }
        }
        return instance;
    }

    public void bindDownloadService(final Context context) {
        Logger.info("AcosDownload:Mgr", "#start bind remote service++++++++++++++");
        // The guard checks service, which is set only inside onServiceConnected.
        if (this.service != null) {
            Logger.debug("AcosDownload:Mgr", "bind service already execute!");
            return;
        } else if (context == null) {
            Logger.error("AcosDownload:Mgr", "param error:context is null!");
            return;
        } else {
            final Context applicationContext = context.getApplicationContext();
            this.serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder service) {
                    Logger.info("AcosDownload:Mgr", "onServiceConnected:" + componentName);
                    // A binder of any other type leaves service null and the controller without an
                    // engine.
                    if (service instanceof DownloadCenterBinder) {
                        DownloadServiceManager.this.service = ((DownloadCenterBinder) service).getDownloadCenter();
                        DownloadServiceManager.this.service.start();
                        TaskManager<DownloadTask> engine = DownloadServiceManager.this.service.getTaskManager(DownloadTask.class);
                        if (engine != null) {
                            DownloadServiceManager.this.controller.init(engine);
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    Logger.info("AcosDownload:Mgr", "download service disconnect");
                    DownloadServiceManager.this.serviceConnection = null;
                    DownloadServiceManager.this.service = null;
                    if (DownloadServiceManager.this.controller != null) {
                        DownloadServiceManager.this.controller.releaseDownloader();
                    }
                }
            };
            Intent intent = new Intent();
            intent.setClass(applicationContext, DownloadCenterService.class);
            // Calling startService before bindService keeps the service running after the binding
            // ends, and BIND_AUTO_CREATE creates the service if it does not exist yet.
            applicationContext.startService(intent);
            applicationContext.bindService(intent, this.serviceConnection, Context.BIND_AUTO_CREATE);
            return;
        }
    }
}
