package com.lanveto.download.task;

import com.daldevik.helper.Logger;

import java.io.Serializable;

public class TorrentFile implements Serializable {
    public int index;
    public String path;
    public long fileSize;
    public FileType fileType = FileType.UknowType;
    public long progress;

    public double getPercent() {
        return toPercent(progress);
    }

    /**
     * progress is counted in tenths of a percent. For example, 250 gives 25.0, and anything over
     * 1000 is capped at 100.
     */
    public double toPercent(long progress) {
        return Math.min(progress / 10.0, 100);
    }

    @Override
    public String toString() {
        if (Logger.DEBUG) {
            return "TorrentItem{" +
                    "index=" + index +
                    ", path='" + path + '\'' +
                    ", fileSize=" + fileSize +
                    ", progress=" + progress +
                    ", fileType=" + fileType +
                    '}';
        }
        return "";
    }
}
