/*
 * Serializable, in-memory description of one video, with local, web, episode and torrent details
 * kept as one flat set of fields. Each constructor binds the instance to a non-null VideoType. The
 * copy constructors duplicate most fields from another model, either keeping the source's type or
 * taking a new one. Identity in equals and hashCode rests on videoPath alone. setYouTubeDuration
 * turns an ISO 8601 duration such as "PT1H2M3S" into clock text before storing it.
 */
package com.lanveto.player.model;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

public class VideoModel implements Serializable {

    //# 数据库的ID
    private int _id = -1;

    //# 远程视频的标题
    private String webVideoName;
    //# 远程视频的地址
    private String webVideoPath;
    //# 带uri 视频的地址
    private String webUri;
    //# 远程视频的下载ID
    private String webDownloadId;
    //# 网络视频时视频的标示ID
    private String categoryId;
    //# 视频播放地址
    private String videoPath;
    //# 视频的名字
    private String videoName;
    //# 视频图片的链接（远程使用）
    private String videoImg;
    //# 视频的时长
    private String duration;
    //# 视频是否是VR类型
    private int vr;
    //# 视频的介绍
    private String describe;
    //# 视频的上传频道
    private String channelTitle;
    //# 视频的观看人次
    private String watchCount;
    //# 视频的年代
    private String year;
    //# 影片主演
    private String star;
    //# 影片导演
    private String director;
    //# 影片评分
    private String score;
    //# 影片分类
    private String clazz;
    //# 影片国家
    private String country;
    //# 影片编剧
    private String writer;
    //# 影片集数
    private String totalEpisode;
    //# 当前更新集数
    private String currentUpdateEpisode;
    //# 更新频率
    private String updateRate;
    //# 第几集
    private String episode;
    //# 第几集的标题
    private String episodeTitle;
    //# 来源
    private String source;
    //# TV分集ID
    private String videoTvId;
    //专区二级分类的名称
    private String secondName;
    //电视剧第几季
    private String season;
    //电影的IMDb介绍
    private String imdb;
    //是否是收藏列表内视频
    private boolean hasFavorite;
    //记录如果是种子文件对应的文件的索引
    private int torrentPlayIndex;
    //记录种子文件的保存路径
    private String torrentSaveDir;
    //记录种子文件的本地播放路径
    private String torrentLocalPath;
    //样式化之后的文本
    private transient SpannableStringBuilder spannableBuilder;
    //记录种子文件的torrentHash
    private String torrentHash;
    //视频的code rate Map
    private HashMap<String, String> codeRateMap;
    //网络嗅探视频时，是否分析完成
    private boolean hasFinishSniff;
    //视频需要下载的字幕列表
    private HashMap<String, String> subtitlesMap;
    //视频是否可以使用系统的视频播放器播放
    private boolean isCanPlayBySystemPlayer;
    //视频字幕查询Key值
    private String subtitleQueryKey;
    //播放来源的统计参数
    private int statisticFromSource = -1;

    /**
     * There is no setter, so the type is set once by a constructor and is never null.
     */
    private VideoType videoType;

    /**
     * Keeps the source's type; passing null throws NullPointerException from the getVideoType call
     * before the two-argument constructor runs.
     */
    public VideoModel(VideoModel videoModel) {
        this(videoModel.getVideoType(), videoModel);
    }

    /**
     * All other fields keep their defaults, so _id and statisticFromSource start at -1 and the
     * rest at null, false or 0.
     */
    public VideoModel(VideoType videoType) {
        if (videoType == null) {
            throw new IllegalArgumentException("please set video type");
        }
        this.videoType = videoType;
    }

    /**
     * The type comes from the argument, so a copy can carry a different kind than its source, and
     * a null source yields an otherwise empty model. Field values are copied by reference.
     * torrentSaveDir, torrentHash, codeRateMap, subtitlesMap and spannableBuilder are not copied
     * and stay at their defaults.
     */
    public VideoModel(VideoType videoType, VideoModel videoModel) {
        if (videoType == null) {
            throw new IllegalArgumentException("please set video type");
        }
        this.videoType = videoType;
        if (videoModel != null) {
            // The copy keeps the source's id rather than the -1 default.
            this._id = videoModel._id;
            this.videoPath = videoModel.videoPath;
            this.videoName = videoModel.videoName;
            this.videoImg = videoModel.videoImg;
            this.duration = videoModel.duration;
            this.vr = videoModel.vr;
            this.categoryId = videoModel.categoryId;
            this.describe = videoModel.describe;
            this.channelTitle = videoModel.channelTitle;
            this.watchCount = videoModel.watchCount;

            this.webUri = videoModel.webUri;

            this.year = videoModel.year;
            this.star = videoModel.star;
            this.director = videoModel.director;
            this.score = videoModel.score;
            this.clazz = videoModel.clazz;
            this.country = videoModel.country;

            this.writer = videoModel.writer;
            this.totalEpisode = videoModel.totalEpisode;
            this.currentUpdateEpisode = videoModel.currentUpdateEpisode;
            this.updateRate = videoModel.updateRate;
            this.episode = videoModel.episode;
            this.episodeTitle = videoModel.episodeTitle;

            this.source = videoModel.source;
            this.videoTvId = videoModel.videoTvId;
            this.secondName = videoModel.secondName;
            this.season = videoModel.season;
            this.imdb = videoModel.imdb;
            this.hasFavorite = videoModel.hasFavorite;

            this.webDownloadId = videoModel.webDownloadId;
            this.webVideoPath = videoModel.webVideoPath;
            this.webVideoName = videoModel.webVideoName;

            this.hasFinishSniff = videoModel.hasFinishSniff;

            this.isCanPlayBySystemPlayer = videoModel.isCanPlayBySystemPlayer;

            this.subtitleQueryKey = videoModel.subtitleQueryKey;

            this.torrentLocalPath = videoModel.torrentLocalPath;

            this.torrentPlayIndex = videoModel.torrentPlayIndex;

            statisticFromSource = videoModel.statisticFromSource;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Requires an exact class match, so an instance of a subclass never equals a plain
        // VideoModel, even with the same path.
        if (o == null || getClass() != o.getClass()) return false;

        VideoModel that = (VideoModel) o;

        // Only the path is compared; _id and videoType play no part, so a LocalVideo model and a
        // Torrent model with the same path are equal.
        return videoPath != null ? videoPath.equals(that.videoPath) : that.videoPath == null;

    }

    public String getCategoryId() {
        return categoryId;
    }

    public String getChannelTitle() {
        return channelTitle;
    }

    public String getClazz() {
        return clazz;
    }

    /**
     * Returns the stored map itself, so changes a caller makes to it show up in this model.
     */
    public HashMap<String, String> getCodeRateMap() {
        return codeRateMap;
    }

    public String getCountry() {
        return country;
    }

    public String getCurrentUpdateEpisode() {
        return currentUpdateEpisode;
    }

    public String getDescribe() {
        return describe;
    }

    public String getDirector() {
        return director;
    }

    public String getDuration() {
        return duration;
    }

    public String getEpisode() {
        return episode;
    }

    public String getEpisodeTitle() {
        return episodeTitle;
    }

    public String getImdb() {
        return imdb;
    }

    public String getScore() {
        return score;
    }

    public String getSeason() {
        return season;
    }

    public String getSecondName() {
        return secondName;
    }

    public String getSource() {
        return source;
    }

    /**
     * The field is transient, so a model restored through Java serialization returns null here
     * until the field is set again.
     */
    public SpannableStringBuilder getSpannableBuilder() {
        return spannableBuilder;
    }

    public String getStar() {
        return star;
    }

    /**
     * Returns -1 until set, both on a new model and on a copy of a model where it was never set.
     */
    public int getStatisticFromSource() {
        return statisticFromSource;
    }

    public String getSubtitleQueryKey() {
        return subtitleQueryKey;
    }

    public HashMap<String, String> getSubtitlesMap() {
        return subtitlesMap;
    }

    public String getTorrentHash() {
        return torrentHash;
    }

    public String getTorrentLocalPath() {
        return torrentLocalPath;
    }

    public int getTorrentPlayIndex() {
        return torrentPlayIndex;
    }

    public String getTorrentSaveDir() {
        return torrentSaveDir;
    }

    public String getTotalEpisode() {
        return totalEpisode;
    }

    public String getUpdateRate() {
        return updateRate;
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

    public VideoType getVideoType() {
        return videoType;
    }

    public int getVr() {
        return vr;
    }

    public String getWatchCount() {
        return watchCount;
    }

    public String getWebDownloadId() {
        return webDownloadId;
    }

    public String getWebUri() {
        return webUri;
    }

    public String getWebVideoName() {
        return webVideoName;
    }

    public String getWebVideoPath() {
        return webVideoPath;
    }

    public String getWriter() {
        return writer;
    }

    public String getYear() {
        return year;
    }

    /**
     * Returns -1 until set_id is called or a copy constructor takes the source's id.
     */
    public int get_id() {
        return _id;
    }

    @Override
    public int hashCode() {
        // Hashes the path alone to match equals; a null path hashes to 0.
        return videoPath == null ? 0 : videoPath.hashCode();
    }

    public boolean isCanPlayBySystemPlayer() {
        return isCanPlayBySystemPlayer;
    }

    public boolean isHasFavorite() {
        return hasFavorite;
    }

    public boolean isHasFinishSniff() {
        return hasFinishSniff;
    }

    public void setCanPlayBySystemPlayer(boolean canPlayBySystemPlayer) {
        isCanPlayBySystemPlayer = canPlayBySystemPlayer;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public void setChannelTitle(String channelTitle) {
        this.channelTitle = channelTitle;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    /**
     * Stores the caller's map as given, without copying it, and a null map is kept as null.
     */
    public void setCodeRateMap(HashMap<String, String> codeRateMap) {
        this.codeRateMap = codeRateMap;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setCurrentUpdateEpisode(String currentUpdateEpisode) {
        this.currentUpdateEpisode = currentUpdateEpisode;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public void setDirector(String director) {
        this.director = director;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setEpisode(String episode) {
        this.episode = episode;
    }

    public void setEpisodeTitle(String episodeTitle) {
        this.episodeTitle = episodeTitle;
    }

    public void setHasFavorite(boolean hasFavorite) {
        this.hasFavorite = hasFavorite;
    }

    public void setHasFinishSniff(boolean hasFinishSniff) {
        this.hasFinishSniff = hasFinishSniff;
    }

    public void setImdb(String imdb) {
        this.imdb = imdb;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setSeason(String season) {
        this.season = season;
    }

    public void setSecondName(String secondName) {
        this.secondName = secondName;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSpannableBuilder(SpannableStringBuilder spannableBuilder) {
        this.spannableBuilder = spannableBuilder;
    }

    public void setStar(String star) {
        this.star = star;
    }

    public void setStatisticFromSource(int statisticFromSource) {
        this.statisticFromSource = statisticFromSource;
    }

    public void setSubtitleQueryKey(String subtitleQueryKey) {
        this.subtitleQueryKey = subtitleQueryKey;
    }

    public void setSubtitlesMap(HashMap<String, String> subtitlesMap) {
        this.subtitlesMap = subtitlesMap;
    }

    public void setTorrentHash(String torrentHash) {
        this.torrentHash = torrentHash;
    }

    public void setTorrentLocalPath(String torrentLocalPath) {
        this.torrentLocalPath = torrentLocalPath;
    }

    public void setTorrentPlayIndex(int torrentPlayIndex) {
        this.torrentPlayIndex = torrentPlayIndex;
    }

    public void setTorrentSaveDir(String torrentSaveDir) {
        this.torrentSaveDir = torrentSaveDir;
    }

    public void setTotalEpisode(String totalEpisode) {
        this.totalEpisode = totalEpisode;
    }

    public void setUpdateRate(String updateRate) {
        this.updateRate = updateRate;
    }

    public void setVideoImg(String videoImg) {
        this.videoImg = videoImg;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    /**
     * Changing the path changes both equality and hash, so do not change it on a model held in a
     * hash-based set or map.
     */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public void setVideoTvId(String videoTvId) {
        this.videoTvId = videoTvId;
    }

    public void setVr(int vr) {
        this.vr = vr;
    }

    public void setWatchCount(String watchCount) {
        this.watchCount = watchCount;
    }

    public void setWebDownloadId(String webDownloadId) {
        this.webDownloadId = webDownloadId;
    }

    public void setWebUri(String webUri) {
        this.webUri = webUri;
    }

    public void setWebVideoName(String webVideoName) {
        this.webVideoName = webVideoName;
    }

    public void setWebVideoPath(String webVideoPath) {
        this.webVideoPath = webVideoPath;
    }

    public void setWriter(String writer) {
        this.writer = writer;
    }

    public void setYear(String year) {
        this.year = year;
    }

    /**
     * Strips "PT", then cuts the hour, minute and second parts at the H, M and S markers, pads
     * single digits and joins the parts with colons. "PT1H2M3S" gives hour "1", minute "2" and
     * second "3", which become "01:02:03"; "PT4M5S" gives "04:05"; "PT1H" gives "01:00:00".
     * Minutes and seconds always appear, hours only when present. A null or empty input is stored
     * unchanged.
     */
    public void setYouTubeDuration(String duration) {
        this.duration = duration;
        if (!TextUtils.isEmpty(this.duration)) {
            // Removes every "PT" in the string, leaving for example "4M5S".
            this.duration = this.duration.replace("PT", "");
            String hour = null;
            String minute = null;
            String second = null;
            // indexOf finds the first H; the later cuts rely on the parts appearing in H, M, S
            // order.
            int hIndex = this.duration.indexOf("H");
            if (hIndex != -1) {
                hour = this.duration.substring(0, hIndex);
            }

            int mIndex = this.duration.indexOf("M");
            if (mIndex != -1) {
                // With no H, hIndex is -1, so the minute part starts at index 0: "4M5S" gives "4".
                minute = this.duration.substring(hIndex + 1, mIndex);
            }

            int sIndex = this.duration.indexOf("S");
            if (sIndex != -1) {
                // Seconds start right after "M", or after "H" with no minute part, or at index 0,
                // as in "45S".
                second = this.duration.substring(Math.max(hIndex, mIndex) + 1, sIndex);
            }

            if (hour != null) {
                // Only one-digit parts get a leading zero; "12" stays "12".
                if (hour.length() == 1) {
                    hour = "0" + hour;
                }
                // The colon is added here so the join at the end needs no separators.
                hour += ":";
            }
            if (minute != null) {
                if (minute.length() == 1) {
                    minute = "0" + minute;
                }
                minute += ":";
            } else {
                // With no M part the minute slot still shows, as in "PT45S" becoming "00:45".
                minute = "00:";
            }
            if (second != null) {
                if (second.length() == 1) {
                    second = "0" + second;
                }
            } else {
                second = "00";
            }
            // Without an H part the result is mm:ss, otherwise hh:mm:ss.
            this.duration = hour == null ? minute + second : hour + minute + second;
        }
    }

    public void set_id(int _id) {
        this._id = _id;
    }

}
