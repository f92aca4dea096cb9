/*
 * Whenever MediaPlayer reports new video dimensions, it applies the fragment's video size again
 * for the current orientation. The reported width and height are not used.
 */
package com.daldevik.fragment;

import android.media.MediaPlayer;

import com.daldevik.helper.ScreenUtils;

class VideoSizeListener implements MediaPlayer.OnVideoSizeChangedListener {

    final PlayerUiFragment fragment;

    VideoSizeListener(PlayerUiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        fragment.setVideoSize(ScreenUtils.isLandscape(fragment.getActivity()));
    }
}
