/*
 * Every report method writes one info line built from its arguments under a single tag, and
 * getInstance always returns the same eagerly created instance.
 */
package com.lanveto.stats;

import com.daldevik.helper.Logger;

/**
 * Stand-in for the play statistics the app reports to its outside service. There is no such
 * service here: reports are only logged.
 */
public class StatisticsReporter {
    private static final String TAG = "StatisticsReporter";
    private static final StatisticsReporter instance = new StatisticsReporter();

    public static StatisticsReporter getInstance() {
        return instance;
    }

    public void reportLoad(String tvId, int source) {
        Logger.info(TAG, "load " + tvId + " " + source);
    }

    public void reportPlayStart(String tvId, int source) {
        Logger.info(TAG, "play start " + tvId + " " + source);
    }

    public void reportPlay(String tvId, String url) {
        Logger.info(TAG, "play " + tvId + " " + url);
    }

    public void reportPlayEnd(String tvId, int source) {
        Logger.info(TAG, "play end " + tvId + " " + source);
    }

    public void reportPlayProgress(String tvId, int source, int duration, int position) {
        Logger.info(TAG, "progress " + tvId + " " + source + " " + position + "/" + duration);
    }

    public void reportSniff(Object playData) {
        Logger.info(TAG, "sniff " + playData);
    }

    public void reportSniffError(Object playData, String what) {
        Logger.info(TAG, "sniff error " + playData + " " + what);
    }
}
