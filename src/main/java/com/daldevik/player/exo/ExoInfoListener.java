package com.daldevik.player.exo;

import java.util.List;

/**
 * Extra information from ExoMediaPlayer.
 */
public interface ExoInfoListener {
    void onMetadata(List<com.google.a.a.g.a.c> list);

    void onPositionDiscontinuity(int periodIndex, int windowIndex);

    void onPlayWhenReadyChanged(boolean playWhenReady);

    void onLoadingChanged(boolean isLoading);
}
