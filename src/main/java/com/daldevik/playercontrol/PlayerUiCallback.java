/*
 * Turns playback events from the UI fragment into presenter actions: errors, completion, network
 * loss, preparation and stream readiness.
 */
package com.daldevik.playercontrol;

import com.lanveto.player.localserver.AcosServer;
import com.daldevik.fragment.PlaybackCallback;
import com.daldevik.simpleplayer.DecodeType;

class PlayerUiCallback implements PlaybackCallback {
    final NativePlayerPresenter presenter;

    PlayerUiCallback(NativePlayerPresenter presenter) {
        this.presenter = presenter;
    }

    /**
     * On an error the timeout is cancelled. If a non-soft decoder was in use and the native
     * library loaded, playback retries with soft decoding and returns true. A later error under
     * Soft stops playback and returns false.
     */
    @Override
    public boolean onPlaybackError() {
        presenter.cancelTimeout();
        boolean hasHandled = true;
        if (presenter.playData != null && presenter.playerEngine != null
                && presenter.playerEngine.getDecodeType() != DecodeType.Soft
                && AcosServer.IS_LIBRARY_LOAD_OK) {
            presenter.playWithMode(DecodeType.Soft);
        } else {
            presenter.stopPlayback();
            hasHandled = false;
        }
        return hasHandled;
    }

    @Override
    public void onPlaybackCompleted() {
        // When a video finishes, playback moves on to the next one in the list.
        presenter.playNextVideo();
    }

    @Override
    public void onNetworkLost() {
        if (presenter.playerEngine != null) {
            presenter.playerEngine.cancel();
        }
        presenter.stopPlayback();
    }

    @Override
    public void onVideoPrepared() {
        presenter.cancelTimeout();
        if (presenter.acosPlayer != null) {
            presenter.acosPlayer.onActionIndex(3);
        }
    }

    @Override
    public void onStreamReady() {
        if (presenter.playerEngine != null) {
            presenter.playerEngine.notifyStreamPrepared();
        }
    }
}
