/*
 * Fetches a global JSON config over Volley and copies its flags and strings into PreferenceStore.
 * requestConfig queues the request and marks the loader Requesting. ConfigResponseListener hands
 * the body, or null on error, to applyConfig, which parses it and resets the state. On failure it
 * schedules up to three retries through ConfigHandler, which calls requestConfig again on the main
 * thread.
 */
package com.lanveto.config;

import android.os.Handler;

import com.lanveto.network.RequestManager;
import com.lanveto.util.PreferenceStore;
import com.android.volley.toolbox.StringRequest;
import com.daldevik.helper.Logger;

import java.util.Iterator;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;
import org.json.JSONTokener;

public class RemoteConfigLoader {
    private final String logTag = "SilentGlobalConfiguration";
    /**
     * Requesting makes requestConfig ignore calls; Init and Success both allow a new request.
     */
    private ConfigState state = ConfigState.Init;
    private int retryCount = 0;
    /**
     * Retry budget: after the fourth failure in a row the count resets to 0 and no further retry
     * is queued.
     */
    private final int maxRetries = 3;
    private final int fetchMessage = 15;
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Bound to the main looper, so retries reach requestConfig on the main thread.
     */
    private Handler handler = new ConfigHandler(this);

    private RemoteConfigLoader() {
    }

    final void applyConfig(String result) {
        boolean success = true;
        try {
            // A null or malformed body, or a missing "data" object, throws here and lands in the
            // failure path. Each section below is optional, and an absent one leaves its
            // preferences unchanged.
            JSONObject body = (JSONObject) new JSONTokener(result).nextValue();
            JSONObject data = body.getJSONObject("data");
            JSONObject ytb = data.optJSONObject("ytb");
            if (ytb != null) {
                // Flags become true only when the value is 1, which is also the default when the
                // key is absent; any other number gives false.
                int download = ytb.optInt("download", 1);
                PreferenceStore.getInstance().setBoolean("isAllowDownloadYouTube", 1 == download);
            }
            JSONObject play = data.optJSONObject("play");
            if (play != null) {
                int webview = play.optInt("webview", 1);
                PreferenceStore.getInstance().setBoolean("isGoWebViewSnifferPartnerWeb", 1 == webview);
                int autoplay = play.optInt("autoplay", 1);
                PreferenceStore.getInstance().setBoolean("isAutoPlayPartnerWeb", 1 == autoplay);
                int download = play.optInt("download", 1);
                PreferenceStore.getInstance().setBoolean("isAllowDownloadPartnerWeb", 1 == download);
                int middlePageAutoplay = play.optInt("middlepage_autoplay", 1);
                PreferenceStore.getInstance().setBoolean("isAutoPlayMiddlePage", 1 == middlePageAutoplay);
            }
            JSONObject ua = data.optJSONObject("ua");
            if (ua != null) {
                // Every key in "ua" is stored under its own name, so a server key can overwrite
                // any string preference with the same name.
                for (Iterator<String> it = ua.keys(); it.hasNext(); ) {
                    String key = it.next();
                    PreferenceStore.getInstance().setString(key, ua.optString(key));
                }
            }
            JSONObject uaDownload = data.optJSONObject("uaDownload");
            if (uaDownload != null) {
                for (Iterator<String> it = uaDownload.keys(); it.hasNext(); ) {
                    String key = it.next();
                    // The prefix keeps these entries apart from the plain "ua" keys written above.
                    PreferenceStore.getInstance().setString("download_" + key, uaDownload.optString(key));
                }
            }
            JSONObject bt = data.optJSONObject("bt");
            if (null != bt) {
                int download = bt.optInt("download", 1);
                PreferenceStore.getInstance().setBoolean("isCanShowBT", 1 == download);
            }
            JSONObject sniff = data.optJSONObject("sniff");
            if (null != sniff) {
                // An absent cache_time stores 0.
                int cacheTime = sniff.optInt("cache_time", 0);
                PreferenceStore.getInstance().setLong("sniff_c_t", cacheTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        // Failure returns the state to Init so the delayed retry is not blocked by the Requesting
        // check; settings written before an exception stay written.
        state = success ? ConfigState.Success : ConfigState.Init;
        if (success) {
            Logger.debug(logTag, "init silent global configure success");
            retryCount = 0;
        } else {
            if (retryCount < maxRetries) {
                ++retryCount;
                Logger.debug(logTag, "init silent global configure fail try " + retryCount);
                // Linear backoff: retries 1, 2 and 3 wait 5, 10 and 15 seconds.
                int delay = retryCount * 5;
                handler.sendEmptyMessageDelayed(fetchMessage, delay * 1000);
            } else {
                Logger.debug(logTag, "init silent global configure fail, no try more");
                retryCount = 0;
            }
        }
    }

    public void requestConfig() {
        if (ConfigState.Requesting != state) {
            // Drops any pending retry so a direct call does not leave a second request scheduled.
            handler.removeMessages(fetchMessage);
            lock.lock();
            state = ConfigState.Requesting;
            ConfigResponseListener listener = new ConfigResponseListener(this);
            StringRequest request = new StringRequest("http://api.config.example/v1/config/global.json", listener, listener);
            RequestManager.getInstance().getParamQueue().add(request);
            lock.unlock();
        }
    }


}
