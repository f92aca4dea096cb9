/*
 * Drives one MediaPlayer at a time for the URI held by the RendererBuilder and turns its callbacks
 * into state numbers for every registered ExoPlayerListener. prepare() builds a fresh player,
 * announces state 2 and prepares asynchronously. onPrepared applies any pending seek and start,
 * then moves to state 4, and completion moves to state 5. A seek, surface or play intent given
 * before readiness is stored and applied later, and release() frees the player.
 */
package com.daldevik.player.exo;

import android.media.MediaPlayer;
import android.view.Surface;

import java.util.ArrayList;
import java.util.List;

/**
 * The ExoPlayer wrapper of ExoPlayerView. ExoPlayer itself is not available here, so the stream
 * of the renderer builder is played by android.media.MediaPlayer, reporting ExoPlayer's states:
 * 1 idle, 2 preparing, 3 buffering, 4 ready, 5 ended.
 */
public class ExoMediaPlayer {
    private final RendererBuilder rendererBuilder;
    private final List<ExoPlayerListener> listeners = new ArrayList<>();
    private ExoInfoListener infoListener;
    private MediaPlayer mediaPlayer;
    private Surface surface;
    /**
     * Starts at 1. Errors and release() set it back to 1 without calling onStateChanged; listeners
     * learn of an error through onError instead.
     */
    private int playbackState = 1;
    private boolean playWhenReady;
    /**
     * Holds the position requested before readiness, and getCurrentPosition reports it until then.
     */
    private long pendingSeek;
    /**
     * The last percent from MediaPlayer's buffering callback, 0 until the first one arrives.
     */
    private int bufferedPercentage;

    public ExoMediaPlayer(RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
    }

    public void addListener(ExoPlayerListener listener) {
        listeners.add(listener);
    }

    public void setInfoListener(ExoInfoListener infoListener) {
        this.infoListener = infoListener;
    }

    /**
     * Every state change goes out together with the current playWhenReady.
     */
    private void setState(int state) {
        playbackState = state;
        for (ExoPlayerListener listener : listeners) {
            listener.onStateChanged(playWhenReady, state);
        }
    }

    private void reportError(Exception e) {
        for (ExoPlayerListener listener : listeners) {
            listener.onError(e);
        }
    }

    public void prepare() {
        // Calling prepare() again releases the previous player first, so an instance holds at most
        // one MediaPlayer.
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Zero counts as no seek. A pending seek beyond Integer.MAX_VALUE ms is cut by the
                // int cast.
                if (pendingSeek > 0) {
                    mp.seekTo((int) pendingSeek);
                }
                if (playWhenReady) {
                    mp.start();
                }
                // State 4 is announced after the seek and start are issued, so listeners see the
                // final play intent already applied.
                setState(4);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                setState(5);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                playbackState = 1;
                reportError(new Exception("MediaPlayer error " + what + "," + extra));
                return true;
            }
        });
        mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                for (ExoPlayerListener listener : listeners) {
                    // MediaPlayer supplies no rotation or pixel ratio, so 0 and 1f are passed.
                    listener.onVideoSizeChanged(width, height, 0, 1f);
                }
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferedPercentage = percent;
            }
        });
        try {
            // Takes the context and uri from the builder and attaches the surface if one was set
            // earlier.
            mediaPlayer.setDataSource(rendererBuilder.context, rendererBuilder.uri);
            if (surface != null) {
                mediaPlayer.setSurface(surface);
            }
            // State 2 is announced before prepareAsync so listeners always see it ahead of state
            // 4. If anything here throws, the exception is reported and the state stays 1.
            setState(2);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            playbackState = 1;
            reportError(e);
        }
    }

    private boolean isReady() {
        // Ready and ended both count, so position, duration and seeks go to the real player after
        // completion too.
        return mediaPlayer != null && (playbackState == 4 || playbackState == 5);
    }

    public void setSurface(Surface surface) {
        this.surface = surface;
        if (mediaPlayer != null) {
            mediaPlayer.setSurface(surface);
        }
    }

    public void blockingClearSurface() {
        setSurface(null);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            if (infoListener != null) {
                infoListener.onPlayWhenReadyChanged(playWhenReady);
            }
        }
        // Outside state 4 only the flag is stored; onPrepared starts playback later if the flag is
        // still true then.
        if (playbackState == 4) {
            if (playWhenReady) {
                mediaPlayer.start();
            } else if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void seekTo(long positionMs) {
        if (isReady()) {
            mediaPlayer.seekTo((int) positionMs);
        } else {
            // Before readiness the seek waits for onPrepared, and repeated calls keep only the
            // last position.
            pendingSeek = positionMs;
        }
    }

    public long getCurrentPosition() {
        return isReady() ? mediaPlayer.getCurrentPosition() : pendingSeek;
    }

    public long getDuration() {
        return isReady() ? mediaPlayer.getDuration() : 0;
    }

    public int getBufferedPercentage() {
        return bufferedPercentage;
    }

    public int getPlaybackState() {
        return playbackState;
    }

    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        // Because the surface is dropped, a later prepare() has nothing to render into until
        // setSurface is called again.
        surface = null;
        playbackState = 1;
    }
}
