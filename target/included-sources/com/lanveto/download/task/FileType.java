package com.lanveto.download.task;

/**
 * Listed in the same order that TorrentFileComparator ranks the types, with video first.
 */
public enum FileType {
    VideoType,
    SubTitlesType,
    MusicType,
    TextType,
    PictureType,
    UknowType;
}
