package com.lanveto.stats;

import com.daldevik.helper.Logger;

/**
 * Stand-in for the play-time statistics the app reports to its outside service. There is no such
 * service here: the events are only logged.
 */
public class PlayTimer {
    private static final String TAG = "PlayTimer";
    private static final PlayTimer instance = new PlayTimer();

    public static PlayTimer getInstance() {
        return instance;
    }

    public void onLoadStart() {
        Logger.info(TAG, "load start");
    }

    public void onLoadFinished(Object playData) {
        Logger.info(TAG, "load finished " + playData);
    }

    public void onPlayResume() {
        Logger.info(TAG, "play resume");
    }

    public void onPlayPause() {
        Logger.info(TAG, "play pause");
    }

    public void onPlayEnd(Object playData) {
        Logger.info(TAG, "play end " + playData);
    }
}
