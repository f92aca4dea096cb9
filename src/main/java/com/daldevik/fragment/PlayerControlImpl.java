/*
 * Implements PlayerControl on a PlayerUiFragment by reading and writing the fragment's fields
 * directly. Navigation, decoder, layout, sharing and similar calls go to
 * fragment.playerCooperation. When it is absent they do nothing or return null or false. Playback
 * and seeking go to the fragment or its videoView. Controller auto-hide uses message 257 on the
 * fragment's uiHandler. Starting VR in portrait first switches to landscape, marking the request
 * through resumePending and setVrPending.
 */
package com.daldevik.fragment;

import android.widget.Toast;

import com.lanveto.utorrent.R;
import com.lanveto.util.AppGlobals;
import com.lanveto.config.PlaybackHelper;
import com.daldevik.helper.ScreenUtils;
import com.daldevik.helper.SensorSupportHelper;
import com.daldevik.player.playimpl.CardboardVideoView;
import com.daldevik.simpleplayer.DecodeType;
import com.daldevik.simpleplayer.LayoutMode;
import com.daldevik.simpleplayer.PlayData;

class PlayerControlImpl implements PlayerControl {

    final PlayerUiFragment fragment;

    PlayerControlImpl(PlayerUiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public DecodeType getDecoder() {
        return fragment.playerCooperation != null ? fragment.playerCooperation.getDecoder() : null;
    }

    @Override
    public void handleAction(int action) {
        // A switch on the action code: 1 hides the controllers and opens the subtitle popup, 2
        // clears subtitles, 3 asks playerCooperation for panel 16, and any other value does
        // nothing.
        switch (action) {
            case 1:
                fragment.setControllersHidden(true);
                if (fragment.subtitleController != null) {
                    fragment.subtitleController.setPopupVisible(true);
                }
                break;
            case 2:
                if (fragment.subtitleController != null) {
                    fragment.subtitleController.clearSubtitles();
                }
                break;
            case 3:
                if (fragment.playerCooperation != null) {
                    fragment.playerCooperation.showPanel(16);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void setDecoder(DecodeType decodeType) {
        if (fragment.playerCooperation != null) {
            fragment.playerCooperation.setDecoder(decodeType);
        }
    }

    @Override
    public void setRenderType(LayoutMode type) {
        if (fragment.playerCooperation != null) {
            fragment.playerCooperation.setLayoutMode(type);
        }
    }

    @Override
    public void selectResolution(String url) {
        if (fragment.playerCooperation != null) {
            fragment.playerCooperation.selectResolution(url);
        }
    }

    @Override
    public void setFavorite(boolean favorite) {
        if (fragment.playerCooperation != null) {
            fragment.playerCooperation.setFavorite(favorite);
        }
    }

    @Override
    public PlayData getPlayData() {
        return fragment.videoInfo;
    }

    @Override
    public void loadSubtitle(String url) {
        // The toast is shown even when subtitleController is null and nothing is loaded.
        Toast.makeText(fragment.getContext(), R.string.co, Toast.LENGTH_LONG).show();
        if (fragment.subtitleController != null) {
            if (url.startsWith("file://") || url.startsWith("/")) {
                fragment.subtitleController.loadLocalSubtitle(url);
            } else {
                fragment.subtitleController.loadRemoteSubtitle(url);
            }
        }
    }

    @Override
    public void setSingleTapOnly(boolean onlyTap) {
        // controlsLocked takes the same value as onlyTap.
        fragment.controlsLocked = onlyTap;
        // After the flag is set, the gesture layer reacts only to single taps, and the controllers
        // are shown again.
        fragment.gestureLayer.setOnlyResponseSingleTapEvent(onlyTap);
        fragment.setControllersHidden(false);
    }

    @Override
    public void seekTo(int position) {
        if (fragment.videoView != null) {
            fragment.videoView.seekTo(position);
            // Progress updates restart after the seek. With no videoView, the call does nothing.
            fragment.scheduleProgressUpdate(true);
        }
    }

    @Override
    public LayoutMode getRenderType() {
        return fragment.videoView != null ? fragment.videoView.getVrRenderType() : null;
    }

    @Override
    public void resetHideTimer(int what) {
        // Acts only when an auto-hide (message 257) is already pending. That message is removed
        // and, unless what is 1, posted again 5000 ms later. When none is pending, the call does
        // nothing and never starts a timer.
        if (fragment.uiHandler.hasMessages(257)) {
            fragment.uiHandler.removeMessages(257);
            if (what != 1) {
                fragment.uiHandler.sendEmptyMessageDelayed(257, 5000L);
            }
        }
    }

    @Override
    public void share() {
        if (fragment.playerCooperation != null) {
            fragment.playerCooperation.share();
        }
    }

    @Override
    public void replay() {
        if (fragment.playerCooperation != null) {
            fragment.playerCooperation.replay();
        }
    }

    @Override
    public void continueLoading() {
        if (fragment.playerCooperation != null) {
            fragment.playerCooperation.continueLoading();
        }
    }

    @Override
    public void prepareDownload() {
        // Hands the fragment's activity and current videoInfo to PlaybackHelper.prepareDownload.
        PlaybackHelper.prepareDownload(fragment.getActivity(), fragment.videoInfo);
    }

    @Override
    public void goBack() {
        if (fragment.playerCooperation != null) {
            fragment.playerCooperation.goBack();
        }
    }

    @Override
    public void togglePlayPause() {
        fragment.togglePlayPause();
    }

    @Override
    public void pause() {
        fragment.pause();
    }

    @Override
    public boolean isPlaying() {
        // Returns false when there is no videoView.
        return fragment.videoView != null ? fragment.videoView.isPlaying() : false;
    }

    @Override
    public void play() {
        fragment.play();
    }

    @Override
    public void stopProgressUpdates() {
        fragment.scheduleProgressUpdate(false);
    }

    @Override
    public void enterFullScreen() {
        // A CardboardVideoView is marked VR-pending before the screen is switched to landscape.
        if (fragment.videoView != null && (fragment.videoView instanceof CardboardVideoView)) {
            fragment.videoView.setVrPending(true);
        }
        ScreenUtils.setLandscape(fragment.getActivity(), true);
    }

    @Override
    public boolean hasPrevious() {
        return fragment.playerCooperation != null && fragment.playerCooperation.hasPrevious();
    }

    @Override
    public boolean hasNext() {
        return fragment.playerCooperation != null && fragment.playerCooperation.hasNext();
    }

    @Override
    public void playNext() {
        if (fragment.playerCooperation != null) {
            fragment.playerCooperation.playNext();
        }
    }

    @Override
    public void playPrevious() {
        if (fragment.playerCooperation != null) {
            fragment.playerCooperation.playPrevious();
        }
    }

    @Override
    public void startVr() {
        // Without head-tracking support, the call only shows a toast.
        boolean isSensorCooperate = SensorSupportHelper.isTrackingSupported(AppGlobals.getAppContext());
        if (!isSensorCooperate) {
            Toast.makeText(fragment.getActivity(), R.string.bl, Toast.LENGTH_SHORT).show();
        } else if (fragment.videoView != null) {
            // Gestures are turned off and the controllers hidden before VR starts.
            fragment.setGestureInactive(true);
            fragment.setControllersHidden(true);
            boolean isFullScreen = ScreenUtils.isLandscape(fragment.getActivity());
            // In landscape, VR mode starts at once. In portrait, setVrMode is not called here:
            // resumePending and setVrPending are set, and the screen is switched to landscape.
            if (isFullScreen) {
                fragment.videoView.setVrMode(true);
            } else {
                fragment.resumePending = true;
                if (fragment.videoView != null && fragment.videoView instanceof CardboardVideoView) {
                    fragment.videoView.setVrPending(true);
                }
                ScreenUtils.setLandscape(fragment.getActivity(), true);
            }
        }
    }

    @Override
    public boolean hasSubtitles() {
        return fragment.subtitleController != null && fragment.subtitleController.hasSubtitles();
    }

    /**
     * Not part of PlayerControl. It turns off gestures and VR mode, reversing
     * startVr().
     */
    public void exitVr() {
        // 恢复
        if (fragment.videoView != null) {
            // When videoView is null, nothing is changed and gestures stay inactive.
            fragment.setGestureInactive(false);
            fragment.videoView.setVrMode(false);
        }
    }
}
