package com.lanveto.config;

/**
 * Mutable switches for one playback; all start false.
 */
public class PlaybackFlags {

    private boolean preLoadEnabled = false;

    private boolean loadNextVideoEnabled = false;

    private boolean downloadEnabled = false;

    private boolean downloadPermitted = false;

    private boolean bufferSpeedListenerEnabled = false;

    private boolean lastEndBufferPositionSet = false;

    private boolean seekKeyPauseEnabled = false;

    private boolean seekKeyLagDetectEnabled = false;

    private boolean applyTorrentResEnabled = false;

    public void setFlagA(boolean preLoadEnabled) {
        this.preLoadEnabled = preLoadEnabled;
    }

    public boolean isPauseOnPrepared() {
        return preLoadEnabled;
    }

    public void setLoading(boolean loadNextVideoEnabled) {
        this.loadNextVideoEnabled = loadNextVideoEnabled;
    }

    public boolean isLoading() {
        return loadNextVideoEnabled;
    }

    public void setPrepared(boolean downloadEnabled) {
        this.downloadEnabled = downloadEnabled;
    }

    public boolean isPrepared() {
        return downloadEnabled;
    }

    public void setFlagD(boolean downloadPermitted) {
        this.downloadPermitted = downloadPermitted;
    }

    public boolean isFlagD() {
        return downloadPermitted;
    }

    public void setPausedByNetwork(boolean bufferSpeedListenerEnabled) {
        this.bufferSpeedListenerEnabled = bufferSpeedListenerEnabled;
    }

    public boolean isPausedByNetwork() {
        return bufferSpeedListenerEnabled;
    }

    public void setFlagF(boolean lastEndBufferPositionSet) {
        this.lastEndBufferPositionSet = lastEndBufferPositionSet;
    }

    public boolean isFlagF() {
        return lastEndBufferPositionSet;
    }

    public void setFlagG(boolean seekKeyPauseEnabled) {
        this.seekKeyPauseEnabled = seekKeyPauseEnabled;
    }

    public boolean isFlagG() {
        return seekKeyPauseEnabled;
    }

    public void setFlagH(boolean seekKeyLagDetectEnabled) {
        this.seekKeyLagDetectEnabled = seekKeyLagDetectEnabled;
    }

    public boolean isFlagH() {
        return seekKeyLagDetectEnabled;
    }

    public void setLoadPausedByNetwork(boolean applyTorrentResEnabled) {
        this.applyTorrentResEnabled = applyTorrentResEnabled;
    }

    public boolean isLoadPausedByNetwork() {
        return applyTorrentResEnabled;
    }

    /**
     * 重置播放模式
     */
    public void resetForPlayback() {
        // Before a new playback: download off and not permitted, next-video loading on, torrent
        // resource off. The preload, buffer-speed, buffer-position and seek-key flags keep their
        // values.
        downloadEnabled = false;
        downloadPermitted = false;
        loadNextVideoEnabled = true;
        applyTorrentResEnabled = false;
    }

    /**
     * Like resetForPlayback, but turns next-video loading off and leaves applyTorrentResEnabled
     * unchanged.
     */
    public void clearPlayback() {
        downloadEnabled = false;
        downloadPermitted = false;
        loadNextVideoEnabled = false;
    }
}
