/*
 * Maps each broadcast to one message code and posts it to the handler of every registered engine
 * that is a BaseDownloader, so each engine reacts on its own main-thread handler.
 */
package com.lanveto.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.lanveto.download.dialog.NetworkType;
import com.lanveto.download.dialog.NetworkUtil;

/**
 * Passes network and storage changes to every registered engine as DownloadHandler messages:
 * 30 no network, 31 network not Wi-Fi, 32 Wi-Fi, 33 storage mounted, 34 storage gone.
 */
class DownloadCenterReceiver extends BroadcastReceiver {
    final DownloadCenter center;
    final Context context;

    DownloadCenterReceiver(DownloadCenter center, Context context) {
        this.center = center;
        this.context = context;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        int what;
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            NetworkType type = NetworkUtil.getNetworkType(context);
            // OFF gives 30, WIFI gives 32, and any other network type gives 31.
            what = NetworkType.OFF == type ? 30 : (NetworkType.WIFI == type ? 32 : 31);
        } else if (Intent.ACTION_MEDIA_MOUNTED.equals(action)) {
            what = 33;
        } else {
            // Every other action, not only media removal, is treated as storage gone.
            what = 34;
        }
        for (TaskManager manager : center.managers.values()) {
            // Engines that are not a BaseDownloader have no handler here and get nothing.
            if (manager instanceof BaseDownloader) {
                DownloadHandler handler = ((BaseDownloader) manager).handler;
                // arg1 is 1 only with code 34 and 0 otherwise; arg2 is always 0.
                handler.obtainMessage(what, what == 34 ? 1 : 0, 0).sendToTarget();
            }
        }
    }
}
