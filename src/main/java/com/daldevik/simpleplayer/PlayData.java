/*
 * Holds playback state: the current video, an optional playlist with the current video's position
 * in it, and the last PlayResult. The position is recomputed by list equality whenever either the
 * video or the list is set, so they may be set in either order. nextVideo and previousVideo move
 * it one step and undo the step if it leaves the list. setPlayResult copies non-empty result
 * extras onto the current video as its subtitle map, so the video must be set first for that copy
 * to happen.
 */
package com.daldevik.simpleplayer;

import android.text.TextUtils;

import com.lanveto.player.model.VideoModel;
import com.lanveto.player.model.VideoType;
import com.lanveto.util.AppGlobals;
import com.lanveto.utorrent.R;
import com.daldevik.player.PlayResult;

import java.util.List;

public class PlayData {
    private List<VideoModel> videoList;
    private VideoModel currentVideo;
    /**
     * -1 means no position; indexOf also yields -1 when the current video is not in the list, and
     * nextVideo then returns the first entry.
     */
    private int index = -1;
    private PlayResult playResult;



    public VideoModel getCurrentVideo() {
        return currentVideo;
    }

    public void setIndex(int index) {
        this.index=index;
    }


    public void setCurrentVideo(VideoModel currentVideo) {
        this.currentVideo = currentVideo;
        if (this.currentVideo != null && videoList != null) {
            index = videoList.indexOf(this.currentVideo);
        }
    }

    public void setPlayResult(PlayResult playResult) {
        this.playResult = playResult;
        if (playResult != null && playResult.getExtras() != null && !playResult.getExtras().isEmpty() && currentVideo != null) {
            currentVideo.setSubtitlesMap(playResult.getExtras());
        }
    }

    public void setVideoList(List<VideoModel> videoList) {
        this.videoList = videoList;
        if (currentVideo != null && this.videoList != null) {
            index = this.videoList.indexOf(currentVideo);
        }
    }

    /**
     * Example: with three videos, index 1 gives true and index 2 gives false; a video not found in
     * the list (-1) gives true.
     */
    public boolean hasNext(){
        return videoList!=null&&!videoList.isEmpty()&&(index<videoList.size()-1);
    }

    public boolean hasPrevious(){
        return index>0;
    }


    /**
     * Steps forward and returns that video; past the end the step is reverted and null is
     * returned, so the index stays on the last entry.
     */
    public VideoModel nextVideo(){
        if (videoList!=null) {
            index++;
            if (index >= 0 && index < videoList.size()) {
                return videoList.get(index);
            } else {
                index--;
            }
        }
        return null ;
    }

    /**
     * Mirror of nextVideo: at index 0 the step back is reverted and null is returned.
     */
    public VideoModel previousVideo(){
        if (videoList!=null) {
            index--;
            if (index >= 0 && index < videoList.size()) {
                return videoList.get(index);
            } else {
                index++;
            }
        }
        return null ;
    }


    /**
     * A missing current video counts as local.
     */
    public boolean isLocalVideo() {
        return (currentVideo == null || currentVideo.getVideoType() == VideoType.LocalVideo);
    }

    public String getVideoTitle() {
        String videoTitle = null;
        if (currentVideo != null) {
            videoTitle = currentVideo.getVideoName();
            if (TextUtils.isEmpty(videoTitle)) {
                videoTitle = currentVideo.getWebVideoName();
            }
        }
        // Falls back from the video name to the web name, then to a string resource when both are
        // empty.
        return TextUtils.isEmpty(videoTitle) ? AppGlobals.getAppContext().getString(R.string.cs) : videoTitle;
    }

    public PlayResult getPlayResult() {
        return playResult;
    }


    /**
     * clear() empties the very list object passed to setVideoList, so any other holder of that
     * list sees it emptied too.
     */
    public void reset() {
        currentVideo=null;
        index=-1;
        playResult = null;
        if (videoList!=null){
            videoList.clear();
            videoList = null;
        }
    }
}
