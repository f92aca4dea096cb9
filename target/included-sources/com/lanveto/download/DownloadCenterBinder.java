package com.lanveto.download;

import android.os.Binder;

/**
 * Binder for bound clients, exposing the owning service's download center.
 */
public class DownloadCenterBinder extends Binder {
    final DownloadCenterService service;


    public DownloadCenterBinder(DownloadCenterService downloadCenterService) {
        service = downloadCenterService;
    }

    public DownloadCenterApi getDownloadCenter() {
        return service.downloadCenter;
    }
}
