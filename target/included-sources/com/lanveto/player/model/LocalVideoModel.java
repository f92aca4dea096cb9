package com.lanveto.player.model;

import com.lanveto.databases.BaseDBModel;
import com.lanveto.databases.DBColumn;

public class LocalVideoModel extends BaseDBModel {

    @DBColumn
    private String videoName;

    @DBColumn(describe = "UNIQUE")
    private String videoPath;

    /**
     * Entries are equal exactly when their videoPath values match, with the name ignored. Two null
     * paths also count as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        LocalVideoModel that = (LocalVideoModel) o;

        return videoPath != null ? videoPath.equals(that.videoPath) : that.videoPath == null;

    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoPath() {
        return videoPath;
    }

    /**
     * Hashes only videoPath so that it stays consistent with equals.
     */
    @Override
    public int hashCode() {
        return videoPath != null ? videoPath.hashCode() : 0;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

}
