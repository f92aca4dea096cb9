package com.daldevik.player;

/**
 * The callback for determine play mode.
 */
public interface PlayModeCallback {

    /**
     * playMode may be null when no mode applies.
     */
    void onPlayModeResolved(PlayMode playMode);
}
