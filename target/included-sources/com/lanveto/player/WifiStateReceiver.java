package com.lanveto.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ignores the intent contents and has the fragment re-read the Wi-Fi state itself.
 */
class WifiStateReceiver extends BroadcastReceiver {

    final WifiShareFragment fragment;

    WifiStateReceiver(WifiShareFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        fragment.refreshWifiState();
    }
}
