/*
 * Persisted record of one video's metadata, fixed to a non-null VideoType at construction and
 * otherwise filled through setters. Every field is marked @DBColumn, and the path column is
 * declared UNIQUE. Two records count as equal when both carry the same non-negative id from
 * BaseDBModel, or else when their paths match, while the hash rests on the path alone. Subclasses
 * such as PlayHistoryModel add their own columns and pass the type through this constructor.
 */
package com.lanveto.player.model;

import com.lanveto.databases.BaseDBModel;
import com.lanveto.databases.DBColumn;

public class RecordDataModel extends BaseDBModel {

    /**
     * There is no setter, so the kind chosen in the constructor stays for the object's life.
     */
    @DBColumn
    private VideoType videoType;

    @DBColumn
    private String videoName;

    @DBColumn
    private String videoImg;

    /**
     * Held as text in whatever form the caller gives; nothing here parses or checks it.
     */
    @DBColumn
    private String duration;

    /**
     * Plain int column that stays 0 until setVr is called; this class gives no meaning to its
     * values.
     */
    @DBColumn
    private int vr;

    /**
     * Besides the UNIQUE constraint, equals falls back to this path when the ids do not match, and
     * hashCode always uses it.
     */
    @DBColumn(describe = "UNIQUE")
    private String videoPath;

    @DBColumn
    private String year;

    @DBColumn
    private String star;

    @DBColumn
    private String director;

    @DBColumn
    private String score;

    @DBColumn
    private String clazz;

    @DBColumn
    private String country;

    @DBColumn
    private String writer;

    @DBColumn
    private String totalEpisode;

    @DBColumn
    private String currentUpdateEpisode;

    @DBColumn
    private String updateRate;

    @DBColumn
    private int style;

    @DBColumn
    private String source;

    @DBColumn
    private String videoTvId;

    @DBColumn
    private String videoTvName;

    @DBColumn
    private String videoId;


    /**
     * Rejects a null type with IllegalArgumentException before any field is set; every other
     * column starts as null or 0.
     */
    public RecordDataModel(VideoType videoType) {
        if (videoType == null) {
            throw new IllegalArgumentException("please set video type");
        }
        this.videoType = videoType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        RecordDataModel that = (RecordDataModel) o;
        // Matching ids settle it first: ids 7 and 7 give true even if the paths differ. When this
        // record's id is negative, the check is skipped and the path alone decides, even if the
        // other id is the same negative number.
        if (get_id() >= 0 && that.get_id() == get_id()) return true;
        // A null path equals only another null path; no other column is compared.
        return videoPath != null ? videoPath.equals(that.videoPath) : that.videoPath == null;

    }

    public String getClazz() {
        return clazz;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrentUpdateEpisode() {
        return currentUpdateEpisode;
    }

    public String getDirector() {
        return director;
    }

    public String getDuration() {
        return duration;
    }

    public String getScore() {
        return score;
    }

    public String getSource() {
        return source;
    }

    public String getStar() {
        return star;
    }

    public int getStyle() {
        return style;
    }

    public String getTotalEpisode() {
        return totalEpisode;
    }

    public String getUpdateRate() {
        return updateRate;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoImg() {
        return videoImg;
    }

    public String getVideoName() {
        return videoName;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public String getVideoTvId() {
        return videoTvId;
    }

    public String getVideoTvName() {
        return videoTvName;
    }

    public VideoType getVideoType() {
        return videoType;
    }

    public int getVr() {
        return vr;
    }

    public String getWriter() {
        return writer;
    }

    public String getYear() {
        return year;
    }

    @Override
    public int hashCode() {
        // The path decides, so two records that equals matches by path hash alike.
        return videoPath != null ? videoPath.hashCode() : 0;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCurrentUpdateEpisode(String currentUpdateEpisode) {
        this.currentUpdateEpisode = currentUpdateEpisode;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void setTotalEpisode(String totalEpisode) {
        this.totalEpisode = totalEpisode;
    }

    public void setUpdateRate(String updateRate) {
        this.updateRate = updateRate;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    /**
     * The path feeds hashCode, so changing it on a record already held in a hash-based set or map
     * leaves the record filed under its old hash.
     */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVideoTvId(String videoTvId) {
        this.videoTvId = videoTvId;
    }

    public void setVideoTvName(String videoTvName) {
        this.videoTvName = videoTvName;
    }

    public void setVr(int vr) {
        this.vr = vr;
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
