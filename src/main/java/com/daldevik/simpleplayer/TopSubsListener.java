/*
 * Forwards events from the online subtitle dialog to UiPlayerControllerTop. Closing reopens the
 * more menu and unpauses playback, a chosen item is downloaded, and searches are passed on with
 * language and query.
 */
package com.daldevik.simpleplayer;

import com.lanveto.subs.search.SubtitleItem;
import com.lanveto.subs.dialogs.SubtitleListener;

class TopSubsListener implements SubtitleListener {
    final UiPlayerControllerTop controller;

    TopSubsListener(UiPlayerControllerTop uiPlayerControllerTop) {
        this.controller = uiPlayerControllerTop;
    }


    @Override
    public void onClose() {
        controller.showMoreMenu();
        controller.setPlaybackPaused(false);
    }

    @Override
    public void onSubtitleChosen(SubtitleItem item) {
        controller.downloadSubtitle(item);
    }

    @Override
    public void onSearch(String language, String query) {
        controller.searchSubtitles(language, query);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Becoming hidden changes nothing; only showing unpauses.
        if (visible) {
            controller.setPlaybackPaused(false);
        }
    }
}
