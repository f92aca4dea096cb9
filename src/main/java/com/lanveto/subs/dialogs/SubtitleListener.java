package com.lanveto.subs.dialogs;

import com.lanveto.subs.search.SubtitleItem;

/**
 * Callbacks for closing, downloading, choosing a subtitle and visibility changes.
 */
public interface SubtitleListener {
    void onClose();

    void onDownloaded(String path, String name);

    void onSubtitleChosen(SubtitleItem subtitleItem);

    void onVisibilityChanged(boolean visible);
}
