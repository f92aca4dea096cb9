package com.lanveto.media;

import android.media.MediaPlayer;

/**
 * The app's media player for its native decoder (libacosmediaplayer), which is not available
 * here: it is the system MediaPlayer.
 */
public class ACOSMediaPlayer extends MediaPlayer {

    /**
     * Told while the player prepares asynchronously.
     */
    public interface OnDoingPrepareAsyncListener {
    }
}
