/*
 * Sorts a torrent's files by type and then by path; TorrentInfo.parse applies this order to its
 * file list, so the first file is always the highest-ranked one.
 */
package com.lanveto.download.task;

import java.text.Collator;
import java.util.Comparator;

public class TorrentFileComparator implements Comparator {
    @Override
    public int compare(Object lhs, Object rhs) {
        return compareByFileType((TorrentFile) lhs, (TorrentFile) rhs);
    }

    /**
     * Ranks files by type: video, subtitles, music, text, picture, then unknown. Files of the same
     * type, or of none of these types, are ordered by path.
     */
    public final int compareByFileType(TorrentFile lhs, TorrentFile rhs) {
        // Same-type files, including two with a null type, compare by path with the default-locale
        // Collator, which is created on every call.
        if (lhs.fileType == rhs.fileType) {
            return Collator.getInstance().compare(lhs.path, rhs.path);
        } else if (rhs.fileType == FileType.VideoType) {
            return 1;
        } else if (lhs.fileType == FileType.VideoType) {
            return -1;
        } else if (rhs.fileType == FileType.SubTitlesType) {
            return 1;
        } else if (lhs.fileType == FileType.SubTitlesType) {
            return -1;
        } else if (rhs.fileType == FileType.MusicType) {
            return 1;
        } else if (lhs.fileType == FileType.MusicType) {
            return -1;
        } else if (rhs.fileType == FileType.TextType) {
            return 1;
        } else if (lhs.fileType == FileType.TextType) {
            return -1;
        } else if (rhs.fileType == FileType.PictureType) {
            return 1;
        } else if (lhs.fileType == FileType.PictureType) {
            return -1;
        } else if (rhs.fileType == FileType.UknowType) {
            return 1;
        } else if (lhs.fileType == FileType.UknowType) {
            return -1;
        }else {
            return Collator.getInstance().compare(lhs.path, rhs.path);
        }
    }
}
