/*
 * Drives native playback for one screen. attachView inflates the layout, creates the
 * PlayerController once, and wires the PlayerUiFragment to callback and cooperation objects that
 * call back into this presenter's package-private members. play stops any running playback,
 * records the new current video and checks the network. It then hands the video to the engine,
 * logs analytics and arms a timeout through PlayerHandler. Engine and UI callbacks later set
 * videoView and cancel the timeout, and playWithMode restarts the stored URI with another decoder.
 * onStart, onResume, onPause, onStop, onShow, onHide and onDestroy use playerUi without a null
 * check, so attachView must run first.
 */
package com.daldevik.playercontrol;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanveto.player.ActionListener;
import com.lanveto.player.model.VideoModel;
import com.lanveto.player.model.VideoType;
import com.lanveto.stats.AnalyticsHelper;
import com.lanveto.stats.StatisticsReporter;
import com.lanveto.utorrent.R;
import com.daldevik.fragment.PlayerUiFragment;
import com.daldevik.helper.Logger;
import com.daldevik.helper.ScreenUtils;
import com.daldevik.player.PlayerController;
import com.daldevik.player.playimpl.CardboardVideoView;
import com.daldevik.player.playimpl.IVideoView;
import com.daldevik.simpleplayer.DecodeType;
import com.daldevik.simpleplayer.LayoutMode;
import com.daldevik.simpleplayer.LoadState;

import java.util.HashMap;

public class NativePlayerPresenter extends BasePlayerPresenter {
    private static final String TAG = "PlayerModuleNativeImpl";

    /**
     * The handler holds this presenter only through a weak reference, so a pending timeout message
     * does not keep it alive, and onDestroy empties its queue.
     */
    private PlayerHandler handler = new PlayerHandler(this);
    private View rootView;

    PlayerController playerEngine;
    PlayerUiFragment playerUi;
    private PlayerUiCooperation uiCooperation;
    /**
     * Set by VideoViewCallback when the engine's view is ready and cleared by stopPlayback; null
     * means nothing is loaded, which replayIfNotLoaded and continueLoading test.
     */
    IVideoView videoView;
    /**
     * Its presence alone decides isPlayerReady, and when set it is told of each playback step
     * through onAction or onActionIndex.
     */
    ActionListener acosPlayer;

    public NativePlayerPresenter(Activity activity) {
        super(activity);
    }

    /**
     * Replays the URI held in the current PlayResult with the given decoder and turns gravity
     * detection off for VR. It needs a non-null PlayResult, which onPlayerViewReadyWithResult
     * supplies after play clears it.
     */
    void playWithMode(DecodeType type) {
        super.setGravityDetectorEnabled(type != DecodeType.VR);
        playerUi.showTip(LoadState.Loading, null);
        String uriStr = playData.getPlayResult().getUriStr();
        stopPlayback();
        playerUi.reset();
        playerEngine.playUri(uriStr, type);
    }

    /**
     * The VR layout is set on the engine before the restart, so the VR decode starts with it.
     */
    void playVrModel(LayoutMode mode) {
        playerEngine.setVrMode(mode);
        playWithMode(DecodeType.VR);
    }


    void showError(String msg) {
        playerUi.showTip(LoadState.ErrorRetry, msg);
    }

    /**
     * Sends fromSource 0 for local and 1 for web videos, then reports the play by tv id, passing
     * the video path instead only when the tv id is empty.
     */
    private void reportPlayStart() {
        if (playData != null && playData.getCurrentVideo() != null) {
            HashMap<String, String> params = new HashMap<>();
            if (playData.isLocalVideo()) {
                params.put("fromSource", "0"); //localVideo
            } else {
                params.put("fromSource", "1");//webVideo
            }
            AnalyticsHelper.logEventWithParams("\u6267\u884c\u64ad\u653e", params);

            VideoModel video = playData.getCurrentVideo();
            String tvId = video.getVideoTvId();
            String url = TextUtils.isEmpty(tvId) ? video.getVideoPath() : null;
            //收集统计数据
            StatisticsReporter.getInstance().reportPlay(tvId, url);
        }
    }

    /**
     * A null result from nextVideo means there is no next entry, so playback stops and the
     * R.string.dp text is shown instead.
     */
    final void playNextVideo() {
        VideoModel dest = playData.nextVideo();
        if (dest != null) {
            play(dest, 0);
            if (acosPlayer != null) {
                acosPlayer.onActionIndex(0);
            }
        } else {
            stopPlayback();
            playerUi.showTip(LoadState.SimpleText, activity.getString(R.string.dp));
        }
    }

    /**
     * Same as playNextVideo but moves back through the list with previousVideo.
     */
    final void playPreviousVideo() {
        VideoModel dest = playData.previousVideo();
        if (dest != null) {
            play(dest, 0);
            if (acosPlayer != null) {
                acosPlayer.onActionIndex(0);
            }
        } else {
            stopPlayback();
            playerUi.showTip(LoadState.SimpleText, activity.getString(R.string.dp));
        }
    }

    /**
     * The timeout is cancelled first so a stopped attempt cannot later raise a time-out error.
     * Every part is null-checked, so this may run before attachView or while onDestroy tears down.
     */
    final void stopPlayback() {
        cancelTimeout();
        if (videoView != null) {
            videoView.stopPlayback(true);
            videoView = null;
        }
        if (playerEngine != null) {
            playerEngine.cancel();
        }
        if (playerUi != null) {
            playerUi.finishPlayback();
        }
    }

    // shows a time-out error if playback is not confirmed within five minutes
    private void scheduleTimeout() {
        handler.sendEmptyMessageDelayed(PlayerHandler.MSG_VIDEO_PLAY_TIMEOUT, 300000L);
    }

    final void cancelTimeout() {
        handler.removeMessages(PlayerHandler.MSG_VIDEO_PLAY_TIMEOUT);
    }

    final void onTimeout() {
        showError("Time out");
    }

    /*============================================================
     * Public Implementation of PlayerPresenter
     ============================================================*/

    @Override
    public void attachView(ViewGroup root) {
        // Clearing the root means a repeated attach holds one inflated layout, while the engine is
        // only created on the first attach and kept afterwards.
        root.removeAllViews();
        rootView = root;
        LayoutInflater.from(activity).inflate(R.layout.z, root);
        ViewGroup playerContainer = (ViewGroup) rootView.findViewById(R.id.d9);
        if (playerEngine == null) {
            playerEngine = new PlayerController(activity, playerContainer);
            playerEngine.setPlayerCallback(new VideoViewCallback(this));
        }

        uiCooperation = new PlayerUiCooperation(this);
        // plugged in fragment
        playerUi = (PlayerUiFragment) rootView.findViewById(R.id.d_);
        playerUi.setPlayerUiCallBack(new PlayerUiCallback(this));
        playerUi.setPlayerUICooperation(uiCooperation);
        playerUi.setVideoInfo(playData);
        playerUi.createView();
    }

    @Override
    public void play(VideoModel video, int from) {
        stopPlayback();
        if (playerUi == null) {
            Logger.warn(TAG, "activity not init ok or activity has destory, so we should ignore execute play command");
            return;
        }
        // Clearing the old PlayResult means playWithMode and selectResolution have no URI until
        // the engine reports a new result.
        playData.setPlayResult(null);
        // A null video replays the current one. The play end below is for the video that was set.
        VideoModel endedVideo = playData.getCurrentVideo();
        if (video != null) {
            playData.setCurrentVideo(video);
        }
        // The new video is already current before this check, so a blocked network still leaves it
        // selected for a later replay.
        if (!playerUi.checkNetworkAllowed()) {
            Logger.debug(TAG, "current network status not allow to play");
            return;
        }
        playerUi.showTip(LoadState.Loading, null);
        VideoModel model = playData.getCurrentVideo();
        // Detection stays on only for a ready player and a non-VR video, where getVr() returns 0.
        super.setGravityDetectorEnabled(isPlayerReady() && model.getVr() == 0);
        // Only from == 0 reports the end of the video that was current before this call, and every
        // caller shown passes 0.
        if (from == 0) {
            StatisticsReporter.getInstance().reportPlayEnd(endedVideo.getVideoTvId(), endedVideo.getStatisticFromSource());
        }
        // Movie-type videos are not loaded here: acosPlayer is notified and the method returns
        // without reporting a start or arming the timeout.
        if (model.getVideoType() == VideoType.Movie) {
            if (acosPlayer != null) {
                acosPlayer.onAction();
            }
            return;
        }
        playerUi.reset();
        playerEngine.loadVideoModel(playData.getCurrentVideo());//核心代码，开始进行视频的播放
        reportPlayStart();
        // Armed last, after loading starts; onVideoPrepared, an error or stopPlayback removes it.
        scheduleTimeout();
    }

    @Override
    public void onStart() {
        super.onStart();
        // A missing current video shows an error tip, but the fragment is still prepared.
        if (playData.getCurrentVideo() == null) {
            showError("params is invalid");
        }
        playerUi.prepare();
    }

    @Override
    public void onResume() {
        super.onResume();
        playerUi.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        playerUi.onPause();
    }

    @Override
    public void onDestroy() {
        // The base class releases the gravity detector before the playback parts are torn down.
        super.onDestroy();
        // playerUi and playData become null below, so no method that uses them may run after this.
        stopPlayback();
        if (playerEngine != null) {
            playerEngine.reset();
            playerEngine = null;
        }
        playerUi.onDestroy();
        playerUi = null;
        if (playData != null) {
            playData.reset();
            playData = null;
        }
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onStop() {
        playerUi.handleOrientationChange();
    }

    @Override
    public void onShow() {
        playerUi.enableGesture();
    }

    @Override
    public void onHide() {
        playerUi.onStop();
    }

    @Override
    public boolean onBackPressed() {
        // The UI fragment gets the first chance to consume back, for example to close its own
        // panels.
        if (playerUi != null && playerUi.onBackPressed()) {
            return true;
        }
        // With a current video, acosPlayer set and the screen in landscape, back leaves Cardboard
        // full screen and turns to portrait instead of letting the activity handle it.
        if (playData.getCurrentVideo() != null && acosPlayer != null
                && ScreenUtils.isLandscape(activity)) {
            if (videoView != null && videoView instanceof CardboardVideoView) {
                videoView.setFullScreenMode(false);
            }
            ScreenUtils.setLandscape(activity, false);
            return true;
        }
        return false;
    }

    @Override
    public boolean isPlayerReady() {
        return acosPlayer != null;
    }
}
