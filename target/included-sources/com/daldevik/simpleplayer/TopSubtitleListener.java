package com.daldevik.simpleplayer;

import com.lanveto.subs.dialogs.FileSelectListener;

/**
 * Handles the subtitle file picker. onDismissed always resumes playback; a chosen path is loaded
 * only when playerUiCooperation is set.
 */
class TopSubtitleListener implements FileSelectListener {
    final UiPlayerControllerTop controller;

    TopSubtitleListener(UiPlayerControllerTop uiPlayerControllerTop) {
        this.controller = uiPlayerControllerTop;
    }

    @Override
    public void onPathSelected(String path) {
        if (controller.playerUiCooperation != null)
            controller.playerUiCooperation.loadSubtitle(path);
    }

    @Override
    public void onDismissed() {
        controller.setPlaybackPaused(false);
    }
}
