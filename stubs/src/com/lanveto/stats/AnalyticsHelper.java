package com.lanveto.stats;

import android.content.Context;

import com.daldevik.helper.Logger;

import java.util.Map;

/**
 * Stand-in for the analytics service the app reports events to. There is no such service here:
 * events are only logged.
 */
public class AnalyticsHelper {
    private static final String TAG = "AnalyticsHelper";

    public static void initAnalytics(Context context) {
        Logger.info(TAG, "init " + context.getPackageName());
    }

    public static void logEvent(String event) {
        Logger.info(TAG, event);
    }

    public static void logEventWithParams(String event, Map<String, String> params) {
        Logger.info(TAG, event + " " + params);
    }
}
