/*
 * The hosting activity passes a root view and videos (a single one, a playlist with a starting
 * index, or a video with a from value), and forwards its lifecycle, visibility and back-key
 * events.
 */
package com.daldevik.playercontrol;

import android.view.ViewGroup;

import com.lanveto.player.model.VideoModel;

import java.util.List;

/**
 * The player as the hosting activity drives it: attach the UI, give it videos, forward the
 * lifecycle and the back key.
 */
public interface PlayerPresenter {
    void attachView(ViewGroup root);

    void setVideo(VideoModel video);

    void setPlaylist(int index, List<VideoModel> videos);

    void play(VideoModel video, int from);

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onShow();

    void onHide();

    boolean onBackPressed();

    boolean isPlayerReady();
}
