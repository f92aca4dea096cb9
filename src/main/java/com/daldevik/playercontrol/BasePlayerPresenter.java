/*
 * Holds the state that every player presenter shares: the activity, a PlayData record of the
 * playlist and current video, and a GravityDetector. The playlist and video setters write into
 * PlayData, and sharing and favorites read from it. The lifecycle callbacks drive the detector.
 * onStart begins detection and onResume enables it, both only while isPlayerReady is true. onPause
 * disables it, and onDestroy releases it and drops the reference, so setGravityDetectorEnabled is
 * the only method here that checks it for null.
 */
package com.daldevik.playercontrol;

import android.app.Activity;

import com.lanveto.config.PlaybackHelper;
import com.lanveto.player.model.VideoModel;
import com.daldevik.fragment.GravityDetector;
import com.daldevik.simpleplayer.PlayData;

import java.util.List;

public abstract class BasePlayerPresenter implements PlayerPresenter {
    protected PlayData playData;
    protected Activity activity;
    private GravityDetector gravityDetector;

    public BasePlayerPresenter(Activity activity) {
        this.activity = activity;
        this.playData = new PlayData();
        gravityDetector = new GravityDetector(activity);
    }

    public void shareVideo() {
        PlaybackHelper.shareVideo(activity, playData.getCurrentVideo());
    }

    @Override
    public void setPlaylist(int index, List<VideoModel> videos) {
        if (videos == null || videos.isEmpty()) {
            return;
        }
        // A null or empty list leaves PlayData untouched, and an out-of-range index falls back to
        // the first video, so index 5 with three videos stores index 0 and plays videos.get(0).
        if (index < 0 || index >= videos.size()) {
            index = 0;
        }
        playData.setIndex(index);
        playData.setVideoList(videos);
        playData.setCurrentVideo(videos.get(index));
    }

    @Override
    public void setVideo(VideoModel video) {
        if (video != null) {
            playData.setCurrentVideo(video);
        }
    }

    public void setFavorite(boolean isFavor) {
        PlaybackHelper.updateFavorite(playData.getCurrentVideo(), isFavor);
    }

    @Override
    public void onStart() {
        if (isPlayerReady()) {
            gravityDetector.startDetection(new PresenterGravityListener(this));
        }
    }

    public void setGravityDetectorEnabled(boolean enabled) {
        // A request to enable is turned into disable when the player is not ready.
        enabled = enabled && isPlayerReady();
        if (gravityDetector != null) {
            if (enabled) {
                gravityDetector.enable();
            } else {
                gravityDetector.disable();
            }
        }
    }

    @Override
    public void onResume() {
        if (isPlayerReady()) {
            gravityDetector.enable();
        }
    }

    @Override
    public void onPause() {
        gravityDetector.disable();
    }

    @Override
    public void onDestroy() {
        gravityDetector.release();
        gravityDetector = null;
    }
}
