package com.daldevik.player;

import android.text.TextUtils;

import com.daldevik.player.playimpl.IVideoView;

class PlayerListenerImpl implements PlayerListener {

    final PlayerController controller;

    PlayerListenerImpl(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void onPlayRequestStart(PlayRequest playRequest) {
    }

    @Override
    public void onPlayRequestSuccess(PlayRequest playRequest, PlayResult result) {
        // A success with a nonzero error code or an empty URI is reported as an error.
        if (result.getErrorCode() != 0 || TextUtils.isEmpty(result.getUriStr())) {
            controller.notifyPlayerError(result.getError());
        } else {
            // startPlayback reads decodeType, so the decode type must be chosen first.
            controller.decodeType = controller.decodeTypeSelector.chooseDecodeType(playRequest, result);
            IVideoView videoView = controller.startPlayback(result.getUriStr());
            if (controller.playerCallback != null) {
                controller.playerCallback.onPlayerViewReadyWithResult(videoView, result);
            }
        }
    }

    @Override
    public void onPlayRequestCancel(PlayRequest playRequest) {
        // do nothing
    }

    @Override
    public void onPlayRequestError(PlayRequest playRequest, PlayResult result) {
        controller.notifyPlayerError(result.getError());
    }
}
