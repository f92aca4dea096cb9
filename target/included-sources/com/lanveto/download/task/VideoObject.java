package com.lanveto.download.task;

import android.text.TextUtils;

import com.lanveto.download.dialog.StringUtil;
import com.daldevik.helper.Logger;

public class VideoObject {
    public String title;
    public String detailsTitle;
    public String albumId;
    public String tvId;
    public int order;
    public String type;
    public String extraDescribeParams;
    public String img;// poster url
    public String downloadPath;
    public String source;
    public String webUrl;
    /**
     * Same meaning as DownloadTask.downloadWay: 1 by default, 2 for the special way.
     */
    public int downloadWay = 1;
    public String youTubeVid;
    public int youTubeCodeRate;
    public TorrentInfo torrentInfo;

    /**
     * Builds the same albumId_tvId key that DownloadTask uses. When only one id is set, it is
     * copied into the other field, so this call changes the object. For example, tvId "t7" alone
     * sets albumId to "t7" and gives "t7_t7". Returns null when both ids are empty.
     */
    public String buildKey() {
        if (TextUtils.isEmpty(albumId) && TextUtils.isEmpty(tvId)) {
            return null;
        }
        if (StringUtil.isNullOrEmpty(albumId)) {
            if (!StringUtil.isNullOrEmpty(tvId)) {
                albumId = tvId;
            }
        }
        if (!StringUtil.isNullOrEmpty(albumId)) {
            if (StringUtil.isNullOrEmpty(tvId)) {
                tvId = albumId;
            }
        }
        return albumId + "_" + tvId;
    }


    @Override
    public String toString() {
        if (Logger.DEBUG) {
            return "VideoObject{" +
                    "title='" + title + '\'' +
                    ", detailsTitle='" + detailsTitle + '\'' +
                    ", album_id='" + albumId + '\'' +
                    ", tv_id='" + tvId + '\'' +
                    ", order=" + order +
                    ", type='" + type + '\'' +
                    ", extraDescribeParams='" + extraDescribeParams + '\'' +
                    ", img='" + img + '\'' +
                    ", downloadPath='" + downloadPath + '\'' +
                    ", source='" + source + '\'' +
                    ", webUrl='" + webUrl + '\'' +
                    ", downloadWay=" + downloadWay +
                    ", youTubeVid='" + youTubeVid + '\'' +
                    ", youTubeCodeRate=" + youTubeCodeRate +
                    '}';
        }
        return super.toString();
    }
}
