/*
 * Runs once MediaPlayer has prepared the video. It marks the state as prepared, sizes the view for
 * the current orientation, and starts or holds playback. It then refreshes the controllers,
 * restores a saved watch position, fills in a missing duration and reports the load. It reads
 * videoView's duration at several steps, so it depends on the player being prepared at this point.
 */
package com.daldevik.fragment;

import android.media.MediaPlayer;
import android.text.TextUtils;

import com.lanveto.player.model.PlayHistoryModel;
import com.lanveto.stats.PlayTimer;
import com.lanveto.stats.StatisticsReporter;
import com.lanveto.config.PlayHistoryCache;
import com.daldevik.helper.Logger;
import com.daldevik.helper.ScreenUtils;

class PreparedListener implements MediaPlayer.OnPreparedListener {

    final PlayerUiFragment fragment;

    PreparedListener(PlayerUiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        fragment.playbackState.setPrepared(true);
        fragment.playbackState.setLoading(false);
        fragment.setVideoSize(ScreenUtils.isLandscape(fragment.getActivity()));

        int duration = fragment.videoView.getDuration();
        fragment.bottomController.setDuration(duration);
        // The duration is also kept as playProgress's tag.
        fragment.playProgress.setTag(duration);

        PlayTimer.getInstance().onLoadFinished(fragment.videoInfo);

        // With pauseOnPrepared set, the video stays paused and playOnStart is flagged. Otherwise
        // playback starts, the one-second progress loop begins and the controllers hide.
        if (fragment.playbackState.isPauseOnPrepared()) {
            fragment.playbackState.setPlayOnStart(true);
            fragment.pause();
        } else {
            fragment.play();
            fragment.scheduleProgressUpdate(true);
            fragment.setControllersHidden(true);
        }

        fragment.tipLayer.hideTip();
        fragment.showGestureGuide();

        if (fragment.topController != null) {
            fragment.topController.refreshUi();
        }

        if (fragment.bottomController != null) {
            fragment.bottomController.refresh();
        }

        if (fragment.tileController != null) {
            fragment.tileController.updateForOrientation();
        }

        PlayHistoryCache playHistoryCache = PlayHistoryCache.getInstance();
        PlayHistoryModel lastPlayedModel = playHistoryCache.findByPath(
                fragment.videoInfo.getCurrentVideo().getVideoPath());
        if (lastPlayedModel != null) {
            int seekTime = lastPlayedModel.getWatchTime();
            // Resumes only from a saved time above 0 and more than 5 s before the end. For
            // example, a duration of 600000 ms accepts up to 594999. A nonzero last value from
            // playProgress is used instead of the history time.
            if (seekTime > 0 && seekTime < fragment.videoView.getDuration() - 5000) {
                if (fragment.playProgress != null && fragment.playProgress.getLastValue() != 0) {
                    seekTime = fragment.playProgress.getLastValue();
                }
                if (Logger.isDebug)
                    Logger.debug("PlayerUiFragment", "seekTime = " + seekTime);
                fragment.videoView.seekTo(seekTime);
            }
        }

        // A formatted duration is stored only when the video record has none yet.
        if (TextUtils.isEmpty(fragment.videoInfo.getCurrentVideo().getDuration())) {
            fragment.videoInfo.getCurrentVideo().setDuration(ScreenUtils.formatTime(fragment.videoView
                    .getDuration()));
        }
        fragment.subtitleController.onVideoPrepared(fragment.videoInfo);
        if (fragment.uiCallBack != null) {
            fragment.uiCallBack.onVideoPrepared();
        }
        StatisticsReporter.getInstance().reportSniff(fragment.videoInfo);
    }

}
