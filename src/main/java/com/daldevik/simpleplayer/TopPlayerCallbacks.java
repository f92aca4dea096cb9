/*
 * Maps the PlayerCallbacks calls from the menu popups onto UiPlayerControllerTop. Some calls go to
 * the controller itself and the rest go to its playerUiCooperation. Each call on
 * playerUiCooperation is skipped while it is null, and the queries then return null or false.
 */
package com.daldevik.simpleplayer;

import java.util.HashMap;

class TopPlayerCallbacks implements PlayerCallbacks {
    final UiPlayerControllerTop controller;

    TopPlayerCallbacks(UiPlayerControllerTop uiPlayerControllerTop) {
        this.controller = uiPlayerControllerTop;
    }

    @Override
    public LayoutMode getLayoutMode() {
        // A null result makes PlayerMenuPopup hide its no-layout button and select no mode.
        return controller.playerUiCooperation != null ? controller.playerUiCooperation.getRenderType() : null;
    }

    /**
     * Codes match PlayerMenuPopup: 1 comes from the share button, and 2 to 5 come from the subtitle
     * header buttons. Other codes are ignored.
     */
    @Override
    public void onMenuAction(int type) {
        switch (type) {
            case 1:
                controller.share();
                break;
            case 2:
                controller.browseSubtitleFile();
                break;
            case 3:
                // Playback is paused before the search opens; onClose in TopSubsListener unpauses
                // it.
                controller.setPlaybackPaused(true);
                controller.showOnlineSubtitleSearch();
                break;
            case 4:
                if (controller.playerUiCooperation != null)
                    controller.playerUiCooperation.handleAction(2);
                break;
            case 5:
                controller.showSubtitleOffset();
                break;
        }
    }

    @Override
    public void setDecoder(DecodeType decoderType) {
        if (controller.playerUiCooperation != null) {
            controller.playerUiCooperation.setDecoder(decoderType);
        }
    }

    @Override
    public void setLayoutMode(LayoutMode mode) {
        if (controller.playerUiCooperation != null) controller.playerUiCooperation.setRenderType(mode);
    }

    @Override
    public void selectResolution(String url) {
        if (controller.playerUiCooperation != null) controller.playerUiCooperation.selectResolution(url);
    }

    @Override
    public HashMap<String, String> getSubtitles() {
        // Answered by the controller rather than cooperation, so it doesn't depend on cooperation
        // being set.
        return controller.getSubtitlesMap();
    }

    @Override
    public void selectSubtitle(String url) {
        if (controller.playerUiCooperation != null)
            controller.playerUiCooperation.loadSubtitle(url);
    }

    @Override
    public boolean hasSubtitles() {
        return controller.playerUiCooperation != null && controller.playerUiCooperation.hasSubtitles();
    }

    @Override
    public PlayData getPlayInfo() {
        return controller.playerUiCooperation != null ? controller.playerUiCooperation.getPlayData() : null;
    }
}
