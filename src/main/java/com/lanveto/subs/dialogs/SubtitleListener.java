package com.lanveto.subs.dialogs;

import com.lanveto.subs.search.SubtitleItem;

/**
 * Callbacks for closing, searching, choosing a subtitle and visibility changes.
 */
public interface SubtitleListener {
    void onClose();

    void onSearch(String language, String query);

    void onSubtitleChosen(SubtitleItem subtitleItem);

    void onVisibilityChanged(boolean visible);
}
