package com.daldevik.player;

import com.lanveto.player.model.VideoType;

import java.io.Serializable;

/**
 * Describes what to play. PlayModeResolver and DecodeTypeSelector read it, and the torrent fields
 * carry the local path, save directory and file index.
 */
public class PlayRequest implements Serializable {

    private String uri;
    private VideoType videoType;
    private boolean vr;
    /**
     * When true, resolveDecodeType picks System before any other check.
     */
    private boolean canPlayBySystemPlayer;

    private String torrentLocalPath;
    private String torrentSaveDir;
    private int torrentPlayIndex;

    public String getUri() {
        return uri;
    }

    public void setTorrentPlayIndex(int playIndex) {
        this.torrentPlayIndex = playIndex;
    }

    public void setVideoType(VideoType videoType) {
        this.videoType = videoType;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public void setVr(boolean vr) {
        this.vr = vr;
    }

    public VideoType getVideoType() {
        return videoType;
    }

    public void setTorrentSaveDir(String torrentSaveDir) {
        this.torrentSaveDir = torrentSaveDir;
    }

    public void setCanPlayBySystemPlayer(boolean canPlayBySystemPlayer) {
        this.canPlayBySystemPlayer = canPlayBySystemPlayer;
    }

    public void setTorrentLocalPath(String localPath) {
        this.torrentLocalPath = localPath;
    }

    public boolean isVr() {
        return vr;
    }

    public int getTorrentPlayIndex() {
        return torrentPlayIndex;
    }

    public String getTorrentLocalPath() {
        return torrentLocalPath;
    }

    public boolean isCanPlayBySystemPlayer() {
        return canPlayBySystemPlayer;
    }
}
