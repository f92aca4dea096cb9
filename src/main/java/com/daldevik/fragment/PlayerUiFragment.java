/*
 * Player overlay over an IVideoView that the host supplies, coordinating the gesture layer, tip
 * layer, top, tile and bottom controllers, subtitles and exit-VR button. Construction builds only
 * non-view helpers and the MediaPlayer listeners; createView inflates and wires the children, and
 * setVideoView attaches the listeners to the video. Lifecycle methods pass intent through the
 * shared PlaybackFlags, such as playOnResume, which onPause sets and onResume consumes. Timing
 * runs through PlayerHandler messages: 256 is a one-second progress tick, 257 a five-second
 * auto-hide, and 259 is posted on turning landscape while a VR resume is pending. Positions pass
 * through a ValueRepeatTracker whose last value savePlayback reports.
 */
package com.daldevik.fragment;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanveto.config.NetworkMonitor;
import com.lanveto.config.PlaybackFlags;
import com.lanveto.config.PlaybackHelper;
import com.lanveto.config.ValueRepeatTracker;
import com.lanveto.download.dialog.BtDownloadManager;
import com.lanveto.eventbus.PlayHistoryEvent;
import com.lanveto.player.model.VideoType;
import com.lanveto.stats.PlayTimer;
import com.lanveto.stats.StatisticsReporter;
import com.lanveto.torrent.TorrentAPI;
import com.lanveto.util.AppGlobals;
import com.lanveto.util.NetworkType;
import com.lanveto.util.PreferenceStore;
import com.lanveto.utorrent.R;
import com.daldevik.helper.DeviceScreen;
import com.daldevik.helper.Logger;
import com.daldevik.helper.ScreenUtils;
import com.daldevik.player.playimpl.CardboardVideoView;
import com.daldevik.player.playimpl.IVideoView;
import com.daldevik.player.playimpl.SystemVideoView;
import com.daldevik.simpleplayer.LoadState;
import com.daldevik.simpleplayer.PlayData;
import com.daldevik.simpleplayer.PlayerControls;
import com.daldevik.simpleplayer.UiPlayerControllerBottom;
import com.daldevik.simpleplayer.UiPlayerControllerTile;
import com.daldevik.simpleplayer.UiPlayerControllerTop;
import com.daldevik.simpleplayer.UiPlayerTipLayer;
import com.daldevik.view.GestureLayerView;

import org.greenrobot.eventbus.EventBus;

/**
 * A FrameLayout that the host drives through onStart, onResume, onPause, onStop and onDestroy.
 * createView must run before any method that touches child views or networkMonitor.
 */
public class PlayerUiFragment extends FrameLayout implements View.OnClickListener {
    /**
     * Root of the inflated layout, set by createView; findViews and showGestureGuide look up
     * children in it, so it is null before createView.
     */
    private View rootView;
    GestureLayerView gestureLayer;
    TextView messageView;
    private ImageView exitVrButton;
    /**
     * Current item; it may be null, so every read of it in prepare, findViews and onDestroy checks
     * for null first.
     */
    PlayData videoInfo;
    PlayerControls playerCooperation;
    /**
     * Created in initComponents and handed to the tile, top and bottom controllers and the tip
     * layer; startVr and exitVr are also reached through it.
     */
    private PlayerControlImpl uiCooperation;

    PlayerHandler uiHandler;

    private View gestureGuideView;

    UiPlayerTipLayer tipLayer;
    UiPlayerControllerTop topController;
    UiPlayerControllerTile tileController;
    UiPlayerControllerBottom bottomController;

    com.lanveto.subs.SubtitleView subtitleController;

    PlaybackCallback uiCallBack;

    /**
     * When set, top and bottom stay hidden, and onBackPressed uses a back press to bring the
     * controls back.
     */
    boolean controlsLocked;
    IVideoView videoView;

    TorrentEventListener torrentEventListener;
    /**
     * Created and registered with BtDownloadManager in prepare, and only for torrent videos.
     */
    private EventRegistrationListener downloadCallback;

    /**
     * Created in createView; enableGesture registers it and onStop unregisters it, so both need
     * createView to have run.
     */
    private NetworkMonitor networkMonitor;
    /**
     * Set by setGestureInactive; while it is true, onBackPressed leaves VR instead of passing the
     * key on.
     */
    private boolean gestureInactive;

    /**
     * Marks a VR start that is still waiting; resumeFromPending consumes it, and a landscape
     * change posts message 259 while it is set.
     */
    boolean resumePending;
    /**
     * Its last value and tag are the positions savePlayback stores and reports, and updateProgress
     * uses checkRepeat to skip a position already handled.
     */
    ValueRepeatTracker playProgress;
    /**
     * Flags shared across the lifecycle methods, so a decision made in one callback can be acted
     * on in a later one.
     */
    PlaybackFlags playbackState;

    /**
     * The five MediaPlayer listeners are built once in initListeners and attached by setVideoView.
     */
    private MediaPlayer.OnCompletionListener completionListener;
    private MediaPlayer.OnPreparedListener preparedListener;
    private MediaPlayer.OnErrorListener errorListener;
    private MediaPlayer.OnVideoSizeChangedListener videoSizeListener;
    private MediaPlayer.OnBufferingUpdateListener bufferingListener;

    public PlayerUiFragment(Context context) {
        this(context, (AttributeSet) null);
    }

    public PlayerUiFragment(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PlayerUiFragment(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Runs in every constructor chain before any child view exists, so it must not touch
        // views; those are wired later by createView.
        initComponents();
    }

    /**
     * Message 257 hides the controls automatically; it is removed first so at most one is pending.
     * While controlsLocked is set, top and bottom stay hidden whatever hidden says.
     */
    private void updateControlsVisibility(boolean hidden, boolean autoHide) {
        uiHandler.removeMessages(257);
        if (hidden || this.controlsLocked) {
            topController.setVisibility(View.GONE);
            bottomController.setVisibility(View.GONE);
        } else {
            topController.setVisibility(View.VISIBLE);
            bottomController.setVisibility(View.VISIBLE);
        }

        if (hidden) {
            tileController.setVisibility(View.GONE);
            if (topController != null) {
                topController.dismissPopups();
            }
        } else {
            tileController.setVisibility(View.VISIBLE);
            if (autoHide) {
                // Auto-hide is scheduled only when asked; togglePlayPause passes false after
                // pausing, so the controls stay up while paused.
                uiHandler.sendEmptyMessageDelayed(257, 5000);
            }
        }

    }

    /**
     * True turns the gesture layer off and shows the exit-VR button, whose click leaves VR.
     */
    final void setGestureInactive(boolean inactive) {
        this.gestureInactive = inactive;
        this.gestureLayer.setActiveStatus(!inactive);
        this.exitVrButton.setVisibility(inactive ? View.VISIBLE : View.GONE);
    }

    /**
     * Passes the landscape flag to each controller and to the tip layer so that they switch
     * layouts together.
     */
    private void applyOrientation(boolean isLand) {
        topController.setControlsVisible(isLand);
        bottomController.setLoading(isLand);
        tileController.setControlsVisible(isLand);
        tipLayer.setLandscape(isLand);
    }

    /**
     * Showing through this path always schedules the five-second auto-hide.
     */
    final void setControllersHidden(boolean hidden) {
        this.updateControlsVisibility(hidden, true);
    }

    /**
     * Removing 256 first leaves at most one tick pending, however often this is called; false only
     * cancels it.
     */
    final void scheduleProgressUpdate(boolean schedule) {
        this.uiHandler.removeMessages(256);
        if (schedule) {
            this.uiHandler.sendEmptyMessageDelayed(256, 1000);
        }

    }

    /**
     * The cast assumes the view was built with an Activity context; any other context throws
     * ClassCastException.
     */
    final Activity getActivity() {
        return (Activity) this.getContext();
    }

    private void initComponents() {
        uiHandler = new PlayerHandler(this);
        playProgress = new ValueRepeatTracker();
        // The tracker's listener is a LoadingVisibilityListener built on this view, so the tracker
        // reports back to this view.
        playProgress.setListener(new LoadingVisibilityListener(this));
        playbackState = new PlaybackFlags();
        uiCooperation = new PlayerControlImpl(this);
        initListeners();
    }

    private void findViews() {
        subtitleController = (com.lanveto.subs.SubtitleView) this.rootView.findViewById(R.id.hs);
        gestureLayer = (GestureLayerView) this.rootView.findViewById(R.id.hp);
        // The gesture layer starts with the orientation at inflate time; handleOrientationChange
        // keeps it current afterwards.
        gestureLayer.setScreenOrientation(ScreenUtils.isLandscape(getActivity()));
        gestureLayer.setGestureCallback(new PlayerControlsListener(this));
        tileController = (UiPlayerControllerTile) this.rootView.findViewById(R.id.km);
        tileController.setPlayerUICooperation(this.uiCooperation);
        topController = (UiPlayerControllerTop) this.rootView.findViewById(R.id.hq);
        topController.setPlayerUICooperation(this.uiCooperation);
        bottomController = (UiPlayerControllerBottom) this.rootView.findViewById(R.id.hr);
        bottomController.setPlayerUICooperation(this.uiCooperation);
        // Covers setVideoInfo having run before createView, when topController did not yet exist
        // to receive the data.
        if (videoInfo != null) {
            topController.setCurrentPlayData(videoInfo);
        }

        messageView = (TextView) this.rootView.findViewById(R.id.hu);
        this.exitVrButton = (ImageView) this.rootView.findViewById(R.id.ht);
        this.exitVrButton.setOnClickListener(this);
        // The exit-VR button starts hidden; only setGestureInactive(true) shows it.
        this.exitVrButton.setVisibility(View.GONE);
        tipLayer = (UiPlayerTipLayer) this.rootView.findViewById(R.id.hv);
        tipLayer.setPlayerUICooperation(this.uiCooperation);

    }

    private void initListeners() {
        // Each listener is built only when its field is null, so repeated calls keep the same
        // instances.
        if (completionListener == null) {
            this.completionListener = new CompletionListener(this);
        }

        if (this.errorListener == null) {
            this.errorListener = new ErrorListener(this);
        }

        if (this.preparedListener == null) {
            this.preparedListener = new PreparedListener(this);
        }

        if (this.videoSizeListener == null) {
            this.videoSizeListener = new VideoSizeListener(this);
        }

        if (this.bufferingListener == null) {
            this.bufferingListener = new BufferingUpdateListener(this);
        }

        if (this.torrentEventListener == null) {
            this.torrentEventListener = new TorrentEventListener(this);
        }

    }

    /**
     * Returns true while the video is playing, even if the position was skipped as a repeat;
     * returns false with no view or when it is not playing.
     */
    final boolean updateProgress() {
        if (this.videoView != null && this.videoView.isPlaying()) {
            int position = this.videoView.getCurrentPosition();
            // Bottom progress and subtitle timing move only for a position that checkRepeat does
            // not flag as a repeat.
            if (!this.playProgress.checkRepeat(position)) {
                this.bottomController.setProgress(position);
                this.subtitleController.onTimeChanged(position);
            }

            return true;
        } else {
            return false;
        }
    }

    final void showErrorRetry() {
        // The error tip is shown only when no callback is set or onPlaybackError returns false.
        if (this.uiCallBack == null || !this.uiCallBack.onPlaybackError()) {
            this.showTip(LoadState.ErrorRetry, this.getContext().getString(R.string.dq));
        }

    }

    /**
     * Landscape fills the long side by the short side; portrait uses the short side as width and
     * 9/16 of the long side as height, so on a 1920 by 1080 screen portrait is 1080 by 1080.
     */
    final void setVideoSize(boolean isLand) {
        if (this.videoView != null) {
            if (isLand) {
                this.videoView.setVideoSize(DeviceScreen.getLongSide(), DeviceScreen.getShortSide());
            } else {
                this.videoView.setVideoSize(DeviceScreen.getShortSide(), (int) ((float) DeviceScreen
                        .getLongSide() * 9.0F / 16.0F));
            }
        }

    }

    final void togglePlayPause() {
        if (this.videoView != null) {
            if (this.videoView.isPlaying()) {
                this.pause();
                this.updateControlsVisibility(false, false);
            } else {
                this.play();
            }
        }

    }

    /**
     * Does nothing with no view or while already playing, so repeated calls neither stack ticks
     * nor count the resume twice in PlayTimer.
     */
    final void play() {
        if (this.videoView != null && !this.videoView.isPlaying()) {
            this.videoView.start();
            this.scheduleProgressUpdate(true);
            this.setBottomVisible(true);
            PlayTimer.getInstance().onPlayResume();
        }

    }

    /**
     * The mirror of play: it is a no-op unless playing, then it stops the tick and tells PlayTimer
     * about the pause.
     */
    final void pause() {
        if (this.videoView != null && this.videoView.isPlaying()) {
            this.videoView.pause();
            this.setBottomVisible(false);
            this.scheduleProgressUpdate(false);
            PlayTimer.getInstance().onPlayPause();
        }

    }

    final void showGestureGuide() {
        // The guide appears only in landscape, only while prepared is set, and only until the user
        // has dismissed it once.
        if (this.playbackState.isPrepared() && !PreferenceStore.getInstance().getBoolean("hasShowGestureGuide", false) && ScreenUtils.isLandscape(
                this.getActivity())) {
            if (this.gestureGuideView == null) {
                // The stub is inflated only on the first show; after inflation the guide view
                // replaces the stub in the layout, and later calls just toggle the kept view.
                ViewStub stub = (ViewStub) this.rootView.findViewById(R.id.hw);
                if (stub != null) {
                    this.gestureGuideView = stub.inflate();
                    this.gestureGuideView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ((ViewGroup) PlayerUiFragment.this.gestureGuideView.getParent()).removeView(PlayerUiFragment.this.gestureGuideView);
                            // Storing the flag keeps the condition above false from now on, so the
                            // guide never comes back after one tap.
                            PreferenceStore.getInstance().setBoolean("hasShowGestureGuide", true);
                            ((ImageView) PlayerUiFragment.this.gestureGuideView).setImageBitmap(null);
                            PlayerUiFragment.this.gestureGuideView = null;
                        }
                    });
                }
            } else {
                this.gestureGuideView.setVisibility(View.VISIBLE);
            }
        } else if (this.gestureGuideView != null) {
            // Hides the guide already shown when the conditions fail, for example after turning to
            // portrait.
            this.gestureGuideView.setVisibility(View.GONE);
        }

    }

    final void resumeFromPending() {
        if (this.resumePending) {
            // Clearing the flag before startVr makes the pending start run only once.
            this.resumePending = false;
            if (this.uiCooperation != null) {
                this.uiCooperation.startVr();
            }
        }

    }

    public void prepare() {
        // Movie items clear the tip instead of showing the loading state that every other item,
        // and a missing item, gets.
        if (videoInfo != null && videoInfo.getCurrentVideo() != null && videoInfo.getCurrentVideo()
                .getVideoType() == VideoType.Movie) {
            this.tipLayer.resetTip();
        } else {
            this.showTip(LoadState.Loading, null);
        }
        if (videoInfo != null && videoInfo.getCurrentVideo() != null
                && VideoType.Torrent == videoInfo.getCurrentVideo().getVideoType()) {
            // For torrent items the fragment registers for download events under the manager's key
            // and then calls notifyPaused.
            downloadCallback = new EventRegistrationListener(PlayerUiFragment.this);
            BtDownloadManager.getInstance().registerCallback(BtDownloadManager.downloadKey, downloadCallback);
            BtDownloadManager.getInstance().notifyPaused();
        }

    }

    public void showTip(LoadState state, String message) {
        tipLayer.showTip(state, message);
        // Open popups are closed so they do not sit over the newly shown tip.
        if (topController != null) {
            topController.dismissAllPopups();
        }
        if (subtitleController != null) {
            subtitleController.setPopupVisible(false);
        }
    }

    /**
     * play passes true and pause passes false, so the bottom icons follow the playing state.
     */
    public void setBottomVisible(boolean show) {
        bottomController.setPlaybackIcons(show);
    }

    /**
     * Registers the network monitor; onStop unregisters it.
     */
    public void enableGesture() {
        this.networkMonitor.register();
    }

    public void onResume() {
        // Clears the pauseOnPrepared flag that onPause set.
        playbackState.setPauseOnPrepared(false);
        scheduleProgressUpdate(true);
        // loadingTipOnResume is set in onStop for SystemVideoView, so that view shows the loading tip on
        // return.
        if (playbackState.isLoadingTipOnResume()) {
            showTip(LoadState.Loading, null);
        }
        if (videoView != null) {
            // The view is resumed before the play check below, matching the suspend in onPause.
            videoView.resume();
        }
        if (videoView != null) {
            // Playback restarts if it was playing at onPause (playOnResume) or pausedByNetwork was set. All three
            // flags are cleared after use.
            if (playbackState.isPlayOnResume() || playbackState.isPausedByNetwork()) {
                play();
            }
        }

        playbackState.setLoadingTipOnResume(false);
        playbackState.setPlayOnResume(false);
        playbackState.setPausedByNetwork(false);
    }

    public void onPause() {
        // pauseOnPrepared stays set until onResume clears it.
        playbackState.setPauseOnPrepared(true);
        scheduleProgressUpdate(false);
        if (videoView != null) {
            if (videoView.isPlaying()) {
                // playOnResume records that playback was running so onResume restarts it.
                playbackState.setPlayOnResume(true);
                // A CardboardVideoView is not paused here, though playOnResume is still recorded;
                // every video view is suspended.
                if (!(videoView instanceof CardboardVideoView)) {
                    pause();
                }
            }
            videoView.suspend();
        }
    }

    public void onStop() {
        this.networkMonitor.unregister();
        if (this.videoView instanceof SystemVideoView) {
            this.playbackState.setLoadingTipOnResume(true);
        }

        // Drops a pending message 258 so it does not fire while stopped.
        if (this.uiHandler.hasMessages(258)) {
            this.uiHandler.removeMessages(258);
        }
    }

    public void onDestroy() {
        if (gestureLayer != null) {
            gestureLayer.cancelPendingMessages();
        }

        if (videoInfo != null && videoInfo.getCurrentVideo() != null
                && VideoType.Torrent == videoInfo.getCurrentVideo().getVideoType()) {
            // Removes the torrent event listener registered under the key "ACOS_VIDEO_EVENT", only
            // for torrent items.
            TorrentAPI.getInstance().removeAcosEventListener("ACOS_VIDEO_EVENT");
        }
    }

    public void handleOrientationChange() {
        boolean isLand = ScreenUtils.isLandscape(this.getActivity());
        Logger.info("PlayerUiFragment", "onConfigurationChanged isLand = " + isLand);
        // Gesture layer, video size, full-screen mode and controllers are updated in turn so they
        // all use the same isLand value.
        this.gestureLayer.setScreenOrientation(isLand);
        this.setVideoSize(isLand);
        ScreenUtils.setFullScreen(this.getActivity(), isLand);
        applyOrientation(isLand);

        if (isLand) {
            this.showGestureGuide();
            if (this.resumePending) {
                // A pending VR start is posted 500 ms later, and only in landscape; portrait
                // leaves resumePending set.
                uiHandler.sendEmptyMessageDelayed(259, 500);
            }
        }
    }

    public void onStart() {
        // The started flag lets checkNetworkAllowed skip its Wi-Fi-only block.
        playbackState.setStarted(true);
        playbackState.setLoadPausedByNetwork(false);
        this.tipLayer.hideTip();
        // playOnStart asks for playback to start at onStart and is cleared once used.
        if (playbackState.isPlayOnStart()) {
            playbackState.setPlayOnStart(false);
            play();
        }
    }

    /**
     * Prepares for a new load: leaves VR, resets the flags, progress tracker and message, stops
     * the tick and starts the PlayTimer load.
     */
    public void reset() {
        this.setGestureInactive(false);
        this.playbackState.resetForPlayback();
        this.messageView.setVisibility(View.GONE);
        this.playProgress.reset();
        this.resumePending = false;
        this.scheduleProgressUpdate(false);
        PlayTimer.getInstance().onLoadStart();
    }

    public void savePlayback() {
        if (this.playbackState.isPrepared()) {
            // Progress values are in milliseconds and sent as seconds; 125400 becomes 125. History
            // is saved only while prepared is set, but the state below is always cleared.
            PlaybackHelper.saveWatchHistory(this.videoInfo.getCurrentVideo(), this.playProgress.getLastValue());
            EventBus.getDefault().post(PlayHistoryEvent.AddPlayHistory);
            this.subtitleController.reset();
            PlayTimer.getInstance().onPlayEnd(this.videoInfo);
            StatisticsReporter.getInstance().reportPlayProgress(this.videoInfo.getCurrentVideo().getVideoTvId()
                    , this.videoInfo.getCurrentVideo().getStatisticFromSource()
                    , this.playProgress.getTag() / 1000
                    , this.playProgress.getLastValue() / 1000);
        }

        // Runs whether or not history was saved, leaving the view ready for the next item.
        this.resumePending = false;
        this.playbackState.clearPlayback();
        this.setGestureInactive(false);
        this.scheduleProgressUpdate(false);
    }

    /**
     * Does exactly what savePlayback does.
     */
    public void finishPlayback() {
        this.savePlayback();
    }

    /**
     * Local videos are always allowed. With no network a tip is shown and false is returned. On
     * cellular, the Wi-Fi-only setting blocks only while started is unset; onStart sets it.
     */
    public boolean checkNetworkAllowed() {
        NetworkType networkType = com.lanveto.util.NetworkUtils.getNetworkType(AppGlobals.getAppContext());
        if (this.videoInfo != null && !this.videoInfo.isLocalVideo()) {
            // Holds the result; it stays false only with no network and in the blocked cellular
            // case, and Wi-Fi sets it true.
            boolean downloadByCellular = false;
            if (networkType == NetworkType.OFF) {
                this.showTip(LoadState.SimpleText, AppGlobals.getAppContext().getString(R.string.da));
            } else if (networkType == NetworkType.WIFI) {
                downloadByCellular = true;
            } else if (!this.playbackState.isStarted() && PreferenceStore.getInstance().getBoolean("setting_only_download_in_wifi", false)) {
                this.showTip(LoadState.StopLoad, null);
            } else {
                downloadByCellular = true;
            }

            return downloadByCellular;
        } else {
            return true;
        }
    }

    /**
     * Must run before lifecycle calls: it inflates the layout attached to this view, looks up and
     * wires the children, and only then creates the network monitor.
     */
    public void createView() {
        this.rootView = LayoutInflater.from(this.getContext()).inflate(R.layout.br, this, true);
        this.findViews();
        networkMonitor = new NetworkMonitor(getActivity(), new PlaybackStateListener(this));
    }

    /**
     * Returns true when the press is consumed. A locked view with no visible tip goes through
     * setControllersHidden(false), which shows only the tile controller and schedules auto-hide,
     * because the lock keeps top and bottom hidden.
     */
    public boolean onBackPressed() {
        if (gestureInactive) {
            uiCooperation.exitVr();
            return true;
        } else if (this.controlsLocked && this.tipLayer.getVisibility() != View.VISIBLE) {
            this.setControllersHidden(false);
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        // This view is the click listener only for the exit-VR button, so this is the one id
        // handled.
        if (v.getId ()== R.id.ht){
            uiCooperation.exitVr();
        }
    }

    public void setPlayerUICooperation(PlayerControls cooperation) {
        this.playerCooperation = cooperation;
    }

    public void setPlayerUiCallBack(PlaybackCallback callBack) {
        this.uiCallBack = callBack;
    }

    /**
     * Forwards to the top controller only once views exist; findViews handles the case where views
     * are created later.
     */
    public void setVideoInfo(PlayData videoInfo) {
        this.videoInfo = videoInfo;
        if (this.topController != null) {
            this.topController.setCurrentPlayData(videoInfo);
        }
    }

    public void setVideoView(IVideoView videoView) {
        // The listeners were created by initListeners in the constructor, so all five are non-null
        // here.
        this.videoView = videoView;
        this.videoView.setOnCompletionListener(this.completionListener);
        this.videoView.setOnPreparedListener(this.preparedListener);
        this.videoView.setOnErrorListener(this.errorListener);
        this.videoView.setOnVideoSizeChangedListener(this.videoSizeListener);
        this.videoView.setOnBufferingUpdateListener(this.bufferingListener);
    }
}
