package com.lanveto.player.model;

/**
 * The VideoModel and RecordDataModel constructors require one of these values and reject null.
 */
public enum VideoType {
    Empty,
    LocalVideo,
    YouTubeVideo,
    Movie,
    PartnerWeb,
    Episode,
    Torrent,
}
