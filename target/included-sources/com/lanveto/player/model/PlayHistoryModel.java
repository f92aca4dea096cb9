package com.lanveto.player.model;

import com.lanveto.databases.DBColumn;

public class PlayHistoryModel extends RecordDataModel {

    @DBColumn
    private long t;

    @DBColumn
    private int watchTime;

    /**
     * A null type throws IllegalArgumentException from the RecordDataModel constructor.
     */
    public PlayHistoryModel(VideoType videoType) {
        super(videoType);
    }

    public long getT() {
        return t;
    }

    public int getWatchTime() {
        return watchTime;
    }

    public void setT(long t) {
        this.t = t;
    }

    public void setWatchTime(int watchTime) {
        this.watchTime = watchTime;
    }

}
