package com.lanveto.player.widget;

/**
 * Result of SpeedLimitDialog; tag is the preference key passed in, limit is 10000000 for "MAX".
 */
public interface SpeedLimitListener {
    void onCancel();
    void onLimitChosen(String tag, int limit);
}
