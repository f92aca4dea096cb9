/*
 * Volley callback for the global config request. A response body goes to
 * RemoteConfigLoader.applyConfig. An error passes null instead, which cannot be parsed, so it
 * follows the same failure-and-retry path as a bad body.
 */
package com.lanveto.config;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.daldevik.helper.Logger;

class ConfigResponseListener implements Response.ErrorListener, Response.Listener<String> {

    final RemoteConfigLoader config;

    ConfigResponseListener(RemoteConfigLoader config) {
        this.config = config;
    }


    @Override
    public void onErrorResponse(VolleyError error) {
        if (Logger.debugEnabled) {
            Logger.debug("SilentGlobalConfiguration", "onErrorResponse, " + error.getMessage());
        }
        config.applyConfig(null);
    }

    @Override
    public void onResponse(String result) {
        if (Logger.debugEnabled) {
            Logger.debug("SilentGlobalConfiguration", "onResponse, result = " + result);
        }
        config.applyConfig(result);
    }

}
