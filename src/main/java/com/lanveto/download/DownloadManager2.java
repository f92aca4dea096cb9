/*
 * Process-wide entry point that holds the context, the video download controller and a shared HTTP
 * client. init stores the context, initializes the selection store, reads the controller from
 * DownloadServiceManager and then binds the download service. getHttpClient builds its client on
 * the first call and returns that same instance afterward.
 */
package com.lanveto.download;

import okhttp3.OkHttpClient;

import android.content.Context;

import com.lanveto.download.controller.DownloadServiceManager;
import com.lanveto.download.controller.VideoDownloadController;
import com.lanveto.download.storage.SelectionStoreHolder;

import java.net.Proxy;
import java.util.concurrent.TimeUnit;

/**
 * Eagerly created singleton. init() must run before getContext() or getDownloadController(), which
 * return null until then.
 */
public class DownloadManager2 {
    public static boolean debug = false;
    private static DownloadManager2 instance = new DownloadManager2();
    private VideoDownloadController controller;

    private DownloadManager2() {
    }

    private Context context;

    public static DownloadManager2 getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        SelectionStoreHolder.getInstance().init(context);
        // The controller is read from DownloadServiceManager before the service is bound, so it is
        // taken as that manager holds it at this point.
        controller = DownloadServiceManager.getInstance(context).controller;
        DownloadServiceManager.getInstance(context).bindDownloadService(context);
    }

    public Context getContext() {
        return context;
    }

    private OkHttpClient httpClient;

    public OkHttpClient getHttpClient() {
        if (httpClient != null) {
            return httpClient;
        } else {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Both timeouts are 30000 ms, which is 30 seconds.
            builder.connectTimeout(30000L, TimeUnit.MILLISECONDS);
            builder.readTimeout(30000L, TimeUnit.MILLISECONDS);
            // NO_PROXY makes every request connect directly, ignoring any proxy configured on the
            // system.
            builder.proxy(Proxy.NO_PROXY);
            httpClient = builder.build();
            return httpClient;
        }
    }

    public VideoDownloadController getDownloadController() {
        return controller;
    }
}
