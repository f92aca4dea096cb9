/*
 * Receivers registered with addListener. Each one gets every state change, error and video size,
 * in the order they were added.
 */
package com.daldevik.player.exo;

/**
 * Playback events of ExoMediaPlayer. States: 1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended.
 */
public interface ExoPlayerListener {
    void onStateChanged(boolean playWhenReady, int playbackState);

    void onError(Exception e);

    void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
}
