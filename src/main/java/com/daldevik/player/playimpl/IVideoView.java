/*
 * Adds path loading, lifecycle, listener and VR hooks to MediaPlayerControl, so the player can
 * swap decoder views behind one type. Implementations deliver MediaPlayer callbacks through the
 * setters, and the default methods let views without sizing or VR support ignore those calls.
 */
package com.daldevik.player.playimpl;

import android.media.MediaPlayer;
import android.view.View;
import android.widget.MediaController;

import com.daldevik.simpleplayer.LayoutMode;

/**
 * A video view the player can drive whatever decoder is behind it. Times are in milliseconds;
 * the listeners are MediaPlayer's, and a view without a MediaPlayer passes null for it.
 */
public interface IVideoView extends MediaController.MediaPlayerControl {

    View getVideoView();

    void setVideoPath(String path);

    void setHardWareFlag(boolean flag);

    /**
     * In SystemVideoView this means a player exists and has been prepared; control calls act on
     * the player only then.
     */
    boolean isInPlaybackState();

    /**
     * Only CardboardVideoView returns a stored value; SystemVideoView always returns null.
     */
    LayoutMode getVrRenderType();

    void setVrRenderType(LayoutMode layoutMode);

    /**
     * Stops and releases the player.
     */
    void stopPlayback(boolean playWhenReady);

    /**
     * The activity goes to the background: the player may be released and opened again by
     * resume(), which prepares it anew.
     */
    void suspend();

    void resume();

    void setOnPreparedListener(MediaPlayer.OnPreparedListener listener);

    void setOnCompletionListener(MediaPlayer.OnCompletionListener listener);

    void setOnErrorListener(MediaPlayer.OnErrorListener listener);

    void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener);

    void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener);

    /**
     * The box the video is fitted into. Views that size themselves ignore it.
     */
    default void setVideoSize(int width, int height) {
    }

    /**
     * Only the Cardboard view has a VR mode; the others ignore these.
     */
    default void setVrMode(boolean vrMode) {
    }

    default void setVrPending(boolean pending) {
    }

    default void setFullScreenMode(boolean fullScreen) {
    }
}
