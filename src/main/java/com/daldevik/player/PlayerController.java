/*
 * Drives one video playback from a video model to a view placed in the container. loadVideoModel
 * builds a PlayRequest and asks PlayModeResolver for a mode. PlayModeJudge then builds and starts
 * a core player. On success PlayerListenerImpl picks a decode type and calls startPlayback.
 * playUri skips resolving when the caller already knows the URI and decode type. The helpers share
 * the controller's package-private fields, and the cancelled flag stops late results from starting
 * a player.
 */
package com.daldevik.player;

import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.lanveto.player.model.VideoModel;
import com.lanveto.utorrent.R;
import com.daldevik.helper.Logger;
import com.daldevik.player.playimpl.IVideoView;
import com.daldevik.player.playmode.BasePlayMode;
import com.daldevik.simpleplayer.DecodeType;
import com.daldevik.simpleplayer.LayoutMode;

/**
 * The common player controller for video playback.
 */
public class PlayerController {

    final private String TAG = "PlayerController";
    /**
     * Package-private so PlayModeJudge and PlayerListenerImpl can read and assign them directly.
     */
    DecodeTypeSelector decodeTypeSelector;
    private PlayModeCallback playModeCallback;
    private PlayModeResolver playModeResolver;
    Context context;
    private ViewGroup container;
    BasePlayMode corePlayer;
    /**
     * Set by cancel() and cleared only when a new model is loaded.
     */
    boolean cancelled = false;
    PlayerCallback playerCallback;
    DecodeType decodeType;
    PlayRequest playRequest;
    PlayerListener playListener;

    public PlayerController(Context context, ViewGroup container) {
        this.context = context;
        this.container = container;
        initComponents();
    }

    /**
     * Errors are dropped silently when no callback is set.
     */
    final void notifyPlayerError(String error) {
        if (playerCallback != null) {
            playerCallback.onPlayerError(error);
        }
    }

    /**
     * Needs decodeType to be set first, or the view factory throws. Any view already in the
     * container is replaced.
     */
    IVideoView startPlayback(String uriStr) {
        Logger.debug(TAG, "doPlay mDecodeType = " + decodeType + "; uri = " + uriStr);
        IVideoView videoView = VideoViewFactory.createVideoView(context, decodeType);
        container.removeAllViews();
        container.addView(videoView.getVideoView());
        // A pending VR layout is applied to one view only and then cleared.
        if (vrMode != null) {
            videoView.setVrRenderType(vrMode);
            vrMode = null;
        }
        videoView.setVideoPath(uriStr);
        return videoView;
    }

    /**
     * Each helper holds this controller, so the controller must be created before any helper can
     * use it.
     */
    private void initComponents() {
        playModeResolver = new PlayModeResolver();
        playModeCallback = new PlayModeJudge(this);
        playListener = new PlayerListenerImpl(this);
        decodeTypeSelector = new DecodeTypeSelector();
    }

    public void cancel() {
        cancelled = true;
        if (this.corePlayer != null) {
            this.corePlayer.cancel();
        }
    }

    /**
     * Set by setVrMode or by loadVideoModel's VR value, and consumed by the next startPlayback.
     */
    private LayoutMode vrMode;

    public void loadVideoModel(VideoModel videoModel) {
        // Stops the previous core before starting a new request; its field is overwritten only
        // once a new mode resolves.
        if (corePlayer != null) {
            corePlayer.cancel();
        }
        if (videoModel == null) {
            notifyPlayerError(context.getString(R.string.ds));
        } else {
            // Cleared here so a new load works after an earlier cancel.
            cancelled = false;
            playRequest = new PlayRequest();
            playRequest.setUri(videoModel.getVideoPath());
            playRequest.setVideoType(videoModel.getVideoType());
            // vr
            playRequest.setVr(videoModel.getVr() != 0);
            if (videoModel.getVr() == 1) {
                vrMode = LayoutMode.Tile;
            } else if (videoModel.getVr() == 2) {
                vrMode = LayoutMode.TopBottom;
            } else if (videoModel.getVr() == 3) {
                vrMode = LayoutMode.LeftRight;
            }
            playRequest.setCanPlayBySystemPlayer(videoModel.isCanPlayBySystemPlayer());
            // torrent
            playRequest.setTorrentLocalPath(videoModel.getTorrentLocalPath());
            playRequest.setTorrentPlayIndex(videoModel.getTorrentPlayIndex());
            playRequest.setTorrentSaveDir(videoModel.getTorrentSaveDir());
            // May call back synchronously, so the core player can already be running when this
            // returns.
            playModeResolver.resolvePlayMode(playModeCallback, playRequest);
        }
    }

    public void setPlayerCallback(PlayerCallback playerCallback) {
        this.playerCallback = playerCallback;
    }

    public void setVrMode(LayoutMode vrMode) {
        this.vrMode = vrMode;
    }

    /**
     * Throws for a null decode type or an empty URI. Unlike the load path, it ignores the
     * cancelled flag.
     */
    public void playUri(String uriStr, DecodeType decodeType) {
        if (decodeType == null || TextUtils.isEmpty(uriStr)) {
            throw new IllegalArgumentException("params illegal");
        }
        this.decodeType = decodeType;
        IVideoView videoView = startPlayback(uriStr);
        if (playerCallback != null) {
            playerCallback.onPlayerViewReady(videoView);
        }
    }

    /**
     * Clears the decode type and request, then cancels the current core if there is one.
     */
    public void reset() {
        decodeType = null;
        playRequest = null;
        cancel();
    }

    public DecodeType getDecodeType() {
        return decodeType;
    }

    /**
     * Ignored when no core player exists.
     */
    public void notifyStreamPrepared() {
        if (corePlayer != null) {
            corePlayer.onPrepared();
        }
    }
}
