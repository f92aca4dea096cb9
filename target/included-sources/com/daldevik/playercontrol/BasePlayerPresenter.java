package com.daldevik.playercontrol;

import android.app.Activity;

import com.lanveto.config.PlaybackHelper;
import com.lanveto.player.model.VideoModel;
import com.daldevik.fragment.GravityDetector;
import com.daldevik.simpleplayer.PlayData;

import java.util.List;

/**
 * Keeps the playlist state in PlayData and drives the GravityDetector. Detection and enabling
 * happen only while isPlayerReady() reports true.
 */
public abstract class BasePlayerPresenter implements PlayerPresenter {
    protected PlayData player;
    protected Activity activity;
    private GravityDetector fragment;

    public BasePlayerPresenter(Activity activity) {
        this.activity = activity;
        this.player = new PlayData();
        fragment = new GravityDetector(activity);
    }

    public void launchExternal() {
        PlaybackHelper.shareVideo(activity, player.getCurrentVideo());
    }

    @Override
    public void setPlaylist(int index, List<VideoModel> videos) {
        // A null or empty list is ignored, so the previous playlist stays in place.
        if (videos == null || videos.isEmpty()) {
            return;
        }
        // An out-of-range index falls back to the first video. For example, index 5 with 3 videos
        // plays videos.get(0).
        if (index < 0 || index >= videos.size()) {
            index = 0;
        }
        player.setIndex(index);
        player.setVideoList(videos);
        player.setCurrentVideo(videos.get(index));
    }

    @Override
    public void setVideo(VideoModel video) {
        if (video != null) {
            player.setCurrentVideo(video);
        }
    }

    public void setVideoFlag(boolean isFavor) {
        PlaybackHelper.updateFavorite(player.getCurrentVideo(), isFavor);
    }

    @Override
    public void onStart() {
        if (isPlayerReady()) {
            fragment.startDetection(new PresenterFragmentCallback(this));
        }
    }

    public void setFragmentVisible(boolean visible) {
        // A request to show is turned into hide when the player is not ready.
        visible = visible && isPlayerReady();
        if (fragment != null) {
            if (visible) {
                fragment.enable();
            } else {
                fragment.disable();
            }
        }
    }

    @Override
    public void onResume() {
        if (isPlayerReady()) {
            fragment.enable();
        }
    }

    @Override
    public void onPause() {
        fragment.disable();
    }

    @Override
    public void onDestroy() {
        // The detector is nulled after release. onStart, onResume and onPause dereference it, so
        // they must not run after this.
        fragment.release();
        fragment = null;
    }
}
