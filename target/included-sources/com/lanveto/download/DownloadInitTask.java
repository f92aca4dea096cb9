package com.lanveto.download;

import com.lanveto.download.dialog.StorageManager;
import com.lanveto.util.AppGlobals;

/**
 * Initialises storage on a worker thread so that start() does not block on it.
 */
class DownloadInitTask implements Runnable {
    final DownloadCenter center;

    DownloadInitTask(DownloadCenter center) {
        this.center = center;
    }

    @Override
    public void run() {
        StorageManager.initStorage(AppGlobals.getAppContext());
    }
}
