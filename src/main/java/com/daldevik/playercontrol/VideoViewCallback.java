/*
 * Receives engine events. A ready view is stored on the presenter and handed to the UI fragment,
 * sometimes with the PlayResult that playWithMode and selectResolution later read. An engine error
 * becomes an error-retry tip.
 */
package com.daldevik.playercontrol;

import com.daldevik.player.PlayResult;
import com.daldevik.player.PlayerCallback;
import com.daldevik.player.playimpl.IVideoView;

class VideoViewCallback implements PlayerCallback {
    final NativePlayerPresenter presenter;

    VideoViewCallback(NativePlayerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onPlayerViewReady(IVideoView videoView) {
        presenter.videoView = videoView;
        presenter.playerUi.setVideoView(videoView);
        if (presenter.acosPlayer != null) {
            presenter.acosPlayer.onActionIndex(2);
        }
    }

    @Override
    public void onPlayerViewReadyWithResult(IVideoView videoView, PlayResult result) {
        presenter.videoView = videoView;
        // Storing the result here is what lets later decoder, layout and resolution switches find
        // a URI to replay.
        presenter.playData.setPlayResult(result);
        presenter.playerUi.setVideoView(videoView);
        if (presenter.acosPlayer != null) {
            presenter.acosPlayer.onActionIndex(2);
        }
    }

    @Override
    public void onPlayerError(String error) {
        presenter.showError(error);
    }
}
