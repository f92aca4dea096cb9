/*
 * Wraps one android.media.MediaPlayer behind IVideoView and rebuilds it whenever a path is set or
 * the view resumes. Each internal MediaPlayer callback first updates this view's own state
 * (prepared flag, pending seek, video size, buffer percent) and then forwards to the caller's
 * listener if one is set. The SurfaceHolder callbacks track the surface separately and attach it
 * to whichever player exists. Control calls check isInPlaybackState and either act on the player
 * or, for seeks, store the position for onPrepared.
 */
package com.daldevik.player.playimpl;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.daldevik.helper.Logger;
import com.daldevik.simpleplayer.LayoutMode;

/**
 * The system decoder: a SurfaceView over android.media.MediaPlayer. The player is opened as soon
 * as a path is set and gets the surface whenever one exists. suspend() releases it and resume()
 * opens the same path again, so the prepared listener runs once more.
 */
public class SystemVideoView extends SurfaceView implements IVideoView, SurfaceHolder.Callback {
    private static final String TAG = "SystemVideoView";

    /**
     * The listeners are read when each callback fires, not when the player is built, so a listener
     * set after setVideoPath still takes effect.
     */
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeChangedListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingUpdateListener;

    private MediaPlayer player;
    private SurfaceHolder surfaceHolder;
    private String path;
    /**
     * Set in onPrepared and cleared by an error or by releasePlayer; it gates every control call.
     */
    private boolean prepared;
    /**
     * Set only by suspend() when a player existed, so resume() after a suspend without a player
     * does nothing.
     */
    private boolean suspended;
    /**
     * 0 means no pending seek, so a request to seek to 0 before preparation is not replayed.
     */
    private int seekWhenPrepared;
    private int bufferPercentage;
    /**
     * The last size reported by MediaPlayer. Until one arrives both are 0, which makes onMeasure
     * skip the aspect fit.
     */
    private int videoWidth;
    private int videoHeight;

    public SystemVideoView(Context context) {
        this(context, null);
    }

    public SystemVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    private void openPlayer() {
        // Every open starts by releasing the previous player, so reopening never holds two. A null
        // path leaves no player at all.
        releasePlayer();
        if (path == null) {
            return;
        }
        player = new MediaPlayer();
        player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                prepared = true;
                // The pending seek is applied once and cleared before the caller's listener runs,
                // so that listener sees the seek already issued.
                if (seekWhenPrepared != 0) {
                    mp.seekTo(seekWhenPrepared);
                    seekWhenPrepared = 0;
                }
                if (preparedListener != null) {
                    preparedListener.onPrepared(mp);
                }
            }
        });
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (completionListener != null) {
                    completionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.debug(TAG, "onError " + what + "," + extra);
                // Clearing prepared stops start, seek and position queries from reaching a player
                // in its error state. With no listener the error counts as handled, so MediaPlayer
                // skips the completion listener; otherwise the listener's answer decides.
                prepared = false;
                return errorListener == null || errorListener.onError(mp, what, extra);
            }
        });
        player.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                videoWidth = width;
                videoHeight = height;
                // requestLayout makes onMeasure refit the view to the new aspect ratio.
                requestLayout();
                if (videoSizeChangedListener != null) {
                    videoSizeChangedListener.onVideoSizeChanged(mp, width, height);
                }
            }
        });
        player.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                bufferPercentage = percent;
                if (bufferingUpdateListener != null) {
                    bufferingUpdateListener.onBufferingUpdate(mp, percent);
                }
            }
        });
        try {
            player.setDataSource(path);
            // If no surface exists yet, surfaceCreated attaches it later.
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // Keeps the screen on while playing, through the attached SurfaceHolder.
            player.setScreenOnWhilePlaying(true);
            player.prepareAsync();
        } catch (Exception e) {
            Logger.warn(TAG, "unable to open " + path + ": " + e);
            // Reported after the caller has set its listeners.
            final MediaPlayer failed = player;
            post(new Runnable() {
                @Override
                public void run() {
                    if (errorListener != null) {
                        errorListener.onError(failed, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                    }
                }
            });
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.reset();
            player.release();
            player = null;
        }
        prepared = false;
    }

    @Override
    public View getVideoView() {
        return this;
    }

    @Override
    public void setVideoPath(String path) {
        this.path = path;
        // A new path drops any position kept from an earlier suspend and starts from the
        // beginning.
        seekWhenPrepared = 0;
        suspended = false;
        openPlayer();
    }

    @Override
    public void setHardWareFlag(boolean flag) {
    }

    @Override
    public boolean isInPlaybackState() {
        return player != null && prepared;
    }

    @Override
    public LayoutMode getVrRenderType() {
        return null;
    }

    @Override
    public void setVrRenderType(LayoutMode layoutMode) {
    }

    @Override
    public void stopPlayback(boolean playWhenReady) {
        // The playWhenReady argument is ignored. Clearing path means a later resume() opens
        // nothing even if suspended is still set.
        releasePlayer();
        path = null;
    }

    @Override
    public void suspend() {
        if (player != null) {
            // The position is saved only when the player was prepared; otherwise the player
            // reopens at any seek that was already pending, or at the start.
            if (isInPlaybackState()) {
                seekWhenPrepared = player.getCurrentPosition();
            }
            releasePlayer();
            suspended = true;
        }
    }

    @Override
    public void resume() {
        if (suspended) {
            suspended = false;
            // onPrepared seeks to the position that suspend saved.
            openPlayer();
        }
    }

    /**
     * Fits the view into width x height; onMeasure keeps the video's aspect ratio inside it.
     */
    @Override
    public void setVideoSize(int width, int height) {
        // Does nothing until the view has LayoutParams, such as after it is added to a parent.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params != null) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize takes the spec size for EXACTLY and AT_MOST and uses the video size only
        // when the spec is unspecified.
        int width = getDefaultSize(videoWidth, widthMeasureSpec);
        int height = getDefaultSize(videoHeight, heightMeasureSpec);
        if (videoWidth > 0 && videoHeight > 0) {
            // Cross-multiplying compares aspect ratios without division. A 1920x1080 video in a
            // 1000x1000 box is wider, so height becomes 1000*1080/1920 = 562 and width stays 1000;
            // a taller video shrinks the width instead.
            if (videoWidth * height > width * videoHeight) {
                height = width * videoHeight / videoWidth;
            } else if (videoWidth * height < width * videoHeight) {
                width = height * videoWidth / videoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    public void start() {
        // Ignored before preparation; no start is queued for later.
        if (isInPlaybackState()) {
            player.start();
        }
    }

    @Override
    public void pause() {
        if (isInPlaybackState() && player.isPlaying()) {
            player.pause();
        }
    }

    @Override
    public int getDuration() {
        return isInPlaybackState() ? player.getDuration() : 0;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? player.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        // Before preparation only the last requested position is kept.
        if (isInPlaybackState()) {
            player.seekTo(msec);
        } else {
            seekWhenPrepared = msec;
        }
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && player.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Reports the last buffering percent while a player exists, and 0 otherwise.
        return player != null ? bufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        // Pause and both seek directions are reported as possible regardless of the media.
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // Returns 0 when there is no player.
        return player != null ? player.getAudioSessionId() : 0;
    }

    @Override
    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        this.preparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        this.completionListener = listener;
    }

    @Override
    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        this.errorListener = listener;
    }

    @Override
    public void setOnVideoSizeChangedListener(MediaPlayer.OnVideoSizeChangedListener listener) {
        this.videoSizeChangedListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener listener) {
        this.bufferingUpdateListener = listener;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Keeping the holder lets openPlayer attach a surface that was created before the player.
        surfaceHolder = holder;
        if (player != null) {
            player.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceHolder = null;
        if (player != null) {
            // The player is detached from the surface but not released when the surface goes away.
            player.setDisplay(null);
        }
    }
}
