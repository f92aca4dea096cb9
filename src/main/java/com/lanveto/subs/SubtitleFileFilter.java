/*
 * Filename filter that matches subtitle files sharing a video's base name.
 */
package com.lanveto.subs;

import android.text.TextUtils;

import java.io.File;
import java.io.FilenameFilter;

final class SubtitleFileFilter implements FilenameFilter {
    final String baseName;

    SubtitleFileFilter(String baseName) {
        this.baseName = baseName;
    }

    @Override
    public boolean accept(File dir, String filename) {
        boolean accept = false;
        int pos = filename.lastIndexOf(".");
        if (pos != -1) {
            String extension = filename.substring(pos+1);
            // The name is everything before the last dot and must equal the base name exactly. For
            // base "movie", "movie.srt" passes, "movie.en.srt" fails, and a name with no dot is
            // rejected.
            String name = filename.substring(0, pos);
            if (TextUtils.equals(name, baseName)) {
                accept = SubtitleProvider.isSupportedFormat(extension);
            }
        }
        return accept;
    }
}
