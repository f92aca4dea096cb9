package com.lanveto.config;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ConfigHandler extends Handler {

    final RemoteConfigLoader config;

    ConfigHandler(RemoteConfigLoader config) {
        super(Looper.getMainLooper());
        this.config = config;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (msg.what == 15) {
            config.requestConfig();
        }
    }
}
