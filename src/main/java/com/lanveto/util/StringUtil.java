/*
 * Display formatting helper that strips folder parts from a video name.
 */
package com.lanveto.util;

/**
 * Text helpers for display.
 */
public class StringUtil {

    /**
     * The name shown for a video: a path (a torrent file's path inside the torrent) is cut to its
     * last segment. Null stays null.
     */
    public static String formatVideoName(String name) {
        if (name == null) {
            return null;
        }
        // Both separators count, so a\b/c.mkv gives c.mkv. With neither, -1 + 1 keeps the whole
        // name, and a trailing separator gives an empty string.
        int slash = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
        return name.substring(slash + 1);
    }
}
