package com.lanveto.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 功能：广播监听
 */
class NetworkReceiver extends BroadcastReceiver {

    final NetworkMonitor monitor;

    NetworkReceiver(NetworkMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is ignored; the monitor reads the network state itself.
        monitor.dispatchNetworkInfo();
    }
}
