/*
 * Holds a set of boolean playback-state flags behind plain getters and setters, plus two bulk
 * resets that clear the start-of-playback flags. Nothing here is synchronized, so an instance
 * shared across threads needs its access ordered by the caller. The setters accept any combination
 * of values.
 */
package com.lanveto.config;

public class PlaybackFlags {

    /**
     * Every flag starts false.
     */
    private boolean pauseOnPrepared = false;

    private boolean loading = false;

    private boolean prepared = false;

    private boolean playOnStart = false;

    private boolean pausedByNetwork = false;

    private boolean playOnResume = false;

    private boolean loadingTipOnResume = false;

    private boolean started = false;

    private boolean loadPausedByNetwork = false;

    public void setPauseOnPrepared(boolean pauseOnPrepared) {
        this.pauseOnPrepared = pauseOnPrepared;
    }

    public boolean isPauseOnPrepared() {
        return pauseOnPrepared;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setPrepared(boolean prepared) {
        this.prepared = prepared;
    }

    public boolean isPrepared() {
        return prepared;
    }

    public void setPlayOnStart(boolean playOnStart) {
        this.playOnStart = playOnStart;
    }

    public boolean isPlayOnStart() {
        return playOnStart;
    }

    /**
     * pausedByNetwork and loadPausedByNetwork are separate flags, and neither reset touches
     * pausedByNetwork.
     */
    public void setPausedByNetwork(boolean pausedByNetwork) {
        this.pausedByNetwork = pausedByNetwork;
    }

    public boolean isPausedByNetwork() {
        return pausedByNetwork;
    }

    public void setPlayOnResume(boolean playOnResume) {
        this.playOnResume = playOnResume;
    }

    public boolean isPlayOnResume() {
        return playOnResume;
    }

    public void setLoadingTipOnResume(boolean loadingTipOnResume) {
        this.loadingTipOnResume = loadingTipOnResume;
    }

    public boolean isLoadingTipOnResume() {
        return loadingTipOnResume;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isStarted() {
        return started;
    }

    public void setLoadPausedByNetwork(boolean loadPausedByNetwork) {
        this.loadPausedByNetwork = loadPausedByNetwork;
    }

    public boolean isLoadPausedByNetwork() {
        return loadPausedByNetwork;
    }

    /**
     * 重置播放模式
     */
    public void resetForPlayback() {
        // Before a new playback: not prepared, no play on start, loading on, loading not paused
        // by the network. The pause-on-prepared, paused-by-network, play-on-resume,
        // loading-tip-on-resume and started flags keep their values.
        prepared = false;
        playOnStart = false;
        // Within this class, loading is turned on only here and by setLoading(true). It is turned
        // off by setLoading(false) or clearPlayback.
        loading = true;
        loadPausedByNetwork = false;
    }

    /**
     * Like resetForPlayback, but turns loading off and leaves loadPausedByNetwork
     * unchanged.
     */
    public void clearPlayback() {
        // Besides loadPausedByNetwork, the flags pauseOnPrepared, pausedByNetwork, playOnResume,
        // loadingTipOnResume and started also keep their values.
        prepared = false;
        playOnStart = false;
        loading = false;
    }
}
