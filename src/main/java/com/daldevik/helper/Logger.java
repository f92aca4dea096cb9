/*
 * Wraps android.util.Log behind a global switch. setDebugEnabled writes the same value to all four
 * public flags, but only enabled gates the output methods here. The helpers at the end build a
 * prefixed message and pass it to verbose or debug.
 */
package com.daldevik.helper;

import android.util.Log;

/**
 * Static logging through android.util.Log. Nothing is written until setDebugEnabled(true) turns
 * the flags on; callers also read the flags to skip building messages.
 */
public class Logger {
    /**
     * These flags are public and mutable. Assigning one directly leaves the other three unchanged,
     * so code reading DEBUG can disagree with what enabled lets through.
     */
    public static boolean DEBUG = false;
    public static boolean isDebug = false;
    public static boolean enabled = false;
    public static boolean debugEnabled = false;

    public static void setDebugEnabled(boolean on) {
        DEBUG = on;
        isDebug = on;
        enabled = on;
        debugEnabled = on;
    }

    public static void debug(String tag, String msg) {
        if (enabled) Log.d(tag, msg);
    }

    public static void info(String tag, String msg) {
        if (enabled) Log.i(tag, msg);
    }

    public static void log(String tag, String msg) {
        info(tag, msg);
    }

    public static void verbose(String tag, String msg) {
        if (enabled) Log.v(tag, msg);
    }

    public static void warn(String tag, String msg) {
        if (enabled) Log.w(tag, msg);
    }

    public static void error(String tag, String msg) {
        if (enabled) Log.e(tag, msg);
    }

    /**
     * The concatenated message is built before verbose checks enabled, so the string work is done
     * even when logging is off.
     */
    public static void trace(String tag, String method, String msg) {
        verbose(tag, method + ": " + msg);
    }

    public static void debugWithCategory(String tag, String category, String msg) {
        debug(tag, "[" + category + "] " + msg);
    }
}
