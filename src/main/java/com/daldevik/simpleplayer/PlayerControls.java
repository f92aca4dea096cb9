package com.daldevik.simpleplayer;

/**
 * Playback commands the UI can issue, plus the decoder, subtitle and layout settings.
 */
public interface PlayerControls {
    boolean isLocked();

    boolean isLive();

    void seekForward();

    void seekBackward();

    void pause();

    void play();

    void hide();

    void refresh();

    void setMuted(boolean mute);

    void setLayoutMode(LayoutMode mode);

    DecodeType getDecoder();

    void setDecoder(DecodeType type);

    void selectSubtitle(String subtitle);

    void showPanel(int timeout);

    void release();
}
