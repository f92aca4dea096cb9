/*
 * Delivers the current network type to one listener whenever the system broadcasts a Wi-Fi state
 * change or a connectivity change, for as long as the monitor is registered.
 */
package com.lanveto.config;

import android.content.Context;
import android.content.IntentFilter;

import com.lanveto.util.NetworkType;
import com.lanveto.util.NetworkUtils;

/**
 * 网络监听
 */
public class NetworkMonitor {
    private NetworkListener listener;
    private NetworkReceiver receiver;
    private Context context;

    public NetworkMonitor(Context context, NetworkListener listener) {
        // Keeps the application context, so the monitor holds no activity and register and
        // unregister use the same context.
        this.context = context.getApplicationContext();
        this.listener = listener;
    }

    /**
     * Reads the type from NetworkUtils at dispatch time rather than from the broadcast. It does
     * nothing when no listener was given.
     */
    final void dispatchNetworkInfo() {
        if (listener != null) {
            NetworkType type = NetworkUtils.getNetworkType(context);
            listener.onNetworkChanged(type);
        }
    }

    /**
     * 注册
     */
    public void register() {
        // A second call to register while registered does nothing. unregister clears the receiver,
        // so a later register creates a new one.
        if (receiver == null) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            receiver = new NetworkReceiver(this);
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * 取消监听
     */
    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
