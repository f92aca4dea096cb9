/*
 * Callbacks a player host receives about errors, completion, network loss, preparation and stream
 * readiness. onPlaybackError answers with a boolean.
 */
package com.daldevik.fragment;

/**
 * Player listeners in this package also call these methods; for example, completion calls
 * onPlaybackCompleted().
 */
public interface PlaybackCallback {

    boolean onPlaybackError();

    void onPlaybackCompleted();

    void onNetworkLost();

    void onVideoPrepared();

    void onStreamReady();
}
