package com.lanveto.eventbus;

public enum DownloadEvent {
    AddDownload, DOWNLOAD_VIDEO_COMPLETE, DOWNLOAD_MUSIC_COMPLETE;
}
