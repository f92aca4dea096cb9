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

    public void setPreLoadEnabled(boolean preLoadEnabled) {
        this.preLoadEnabled = preLoadEnabled;
    }

    public boolean isPreLoadEnabled() {
        return preLoadEnabled;
    }

    public void setLoadNextVideoEnabled(boolean loadNextVideoEnabled) {
        this.loadNextVideoEnabled = loadNextVideoEnabled;
    }

    public boolean isLoadNextVideoEnabled() {
        return loadNextVideoEnabled;
    }

    public void setDownloadEnabled(boolean downloadEnabled) {
        this.downloadEnabled = downloadEnabled;
    }

    public boolean isDownloadEnabled() {
        return downloadEnabled;
    }

    public void setDownloadPermitted(boolean downloadPermitted) {
        this.downloadPermitted = downloadPermitted;
    }

    public boolean isDownloadPermitted() {
        return downloadPermitted;
    }

    public void setBufferSpeedListenerEnabled(boolean bufferSpeedListenerEnabled) {
        this.bufferSpeedListenerEnabled = bufferSpeedListenerEnabled;
    }

    public boolean isBufferSpeedListenerEnabled() {
        return bufferSpeedListenerEnabled;
    }

    public void setLastEndBufferPositionSet(boolean lastEndBufferPositionSet) {
        this.lastEndBufferPositionSet = lastEndBufferPositionSet;
    }

    public boolean isLastEndBufferPositionSet() {
        return lastEndBufferPositionSet;
    }

    public void setSeekKeyPauseEnabled(boolean seekKeyPauseEnabled) {
        this.seekKeyPauseEnabled = seekKeyPauseEnabled;
    }

    public boolean isSeekKeyPauseEnabled() {
        return seekKeyPauseEnabled;
    }

    public void setSeekKeyLagDetectEnabled(boolean seekKeyLagDetectEnabled) {
        this.seekKeyLagDetectEnabled = seekKeyLagDetectEnabled;
    }

    public boolean isSeekKeyLagDetectEnabled() {
        return seekKeyLagDetectEnabled;
    }

    public void setApplyTorrentResEnabled(boolean applyTorrentResEnabled) {
        this.applyTorrentResEnabled = applyTorrentResEnabled;
    }

    public boolean isApplyTorrentResEnabled() {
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
