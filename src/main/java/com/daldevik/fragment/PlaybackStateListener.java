/*
 * Pauses or resumes the fragment's playback when the network changes, using flags in
 * playbackState. When the network becomes allowed, it undoes only what an earlier loss paused:
 * playback flagged pausedByNetwork, or loading flagged loadPausedByNetwork, which it restarts
 * through replayIfNotLoaded. When the network is not allowed, a prepared video that is playing is
 * paused and flagged. A video still loading is flagged instead, and uiCallBack.onNetworkLost is
 * called.
 */
package com.daldevik.fragment;

import com.lanveto.config.NetworkListener;
import com.lanveto.util.NetworkType;

class PlaybackStateListener implements NetworkListener {

    final PlayerUiFragment fragment;

    PlaybackStateListener(PlayerUiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNetworkChanged(final NetworkType networkType) {
        if (fragment.checkNetworkAllowed()) {
            boolean isPlaying = (fragment.videoView != null && fragment.videoView.isInPlaybackState());
            if (isPlaying) {
                fragment.tipLayer.hideTip();
                if (fragment.playbackState.isPausedByNetwork()) {
                    fragment.playbackState.setPausedByNetwork(false);
                    fragment.play();
                }
            } else if (fragment.playbackState.isLoadPausedByNetwork()) {
                fragment.playbackState.setLoadPausedByNetwork(false);
                if (fragment.playerCooperation != null) {
                    fragment.playerCooperation.replayIfNotLoaded();
                }
            }
        } else if (fragment.playbackState.isPrepared()) {
            boolean isPlaying = fragment.videoView != null && fragment.videoView
                    .isPlaying();
            // Only a video that is actually playing gets flagged, so a video the user had paused
            // is not started when the network returns.
            if (isPlaying) {
                fragment.playbackState.setPausedByNetwork(true);
                fragment.pause();
            }
        } else if (fragment.playbackState.isLoading()) {
            fragment.playbackState.setLoadPausedByNetwork(true);
            if (fragment.uiCallBack != null) {
                fragment.uiCallBack.onNetworkLost();
            }
        }
    }
}
