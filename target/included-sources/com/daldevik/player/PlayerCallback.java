package com.daldevik.player;

import com.daldevik.player.playimpl.IVideoView;

/**
 * onPlayerViewReady follows playUri. onPlayerViewReadyWithResult follows a resolved request.
 */
public interface PlayerCallback {
    void onPlayerViewReady(IVideoView videoView);
    void onPlayerViewReadyWithResult(IVideoView videoView, PlayResult result);
    void onPlayerError(String error);
}
