package com.lanveto.config;

import com.android.volley.aa;
import com.android.volley.u;
import com.android.volley.v;
import com.daldevik.helper.Logger;

class ConfigResponseListener implements u, v<String> {

    final RemoteConfigLoader config;

    ConfigResponseListener(RemoteConfigLoader config) {
        this.config = config;
    }


    @Override
    public void a(aa error) {
        if (Logger.debugEnabled) {
            Logger.debug("SilentGlobalConfiguration", "onErrorResponse, " + error.getMessage());
        }
        config.applyConfig(null);
    }

    @Override
    public void a(String result) {
        if (Logger.debugEnabled) {
            Logger.debug("SilentGlobalConfiguration", "onResponse, result = " + result);
        }
        config.applyConfig(result);
    }

}
