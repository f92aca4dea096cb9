/*
 * Carries each control request from the player UI to NativePlayerPresenter, reading and writing
 * its fields directly. Decoder and layout changes restart the stored URI through playWithMode or
 * playVrModel. A resolution change plays its new URI with the engine's current decoder. Replay
 * requests call play with a null video, so the current video restarts.
 */
package com.daldevik.playercontrol;

import com.daldevik.simpleplayer.DecodeType;
import com.daldevik.simpleplayer.LayoutMode;
import com.daldevik.simpleplayer.LoadState;
import com.daldevik.simpleplayer.PlayerControls;

/**
 * Maps each control to a presenter action.
 */
class PlayerUiCooperation implements PlayerControls {
    final NativePlayerPresenter presenter;

    PlayerUiCooperation(NativePlayerPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public DecodeType getDecoder() {
        // The result is null before the engine exists, so a check like DecodeType.VR ==
        // getDecoder() is false then.
        return presenter.playerEngine == null ? null : presenter.playerEngine.getDecodeType();
    }

    @Override
    public void setDecoder(DecodeType type) {
        presenter.playWithMode(type);
    }

    @Override
    public void setLayoutMode(LayoutMode mode) {
        // Already in VR, a null mode leaves VR by clearing the video's VR flag and restarting with
        // the system decoder. A non-null mode only changes the renderer, without reloading.
        // Outside VR, any mode, null included, restarts in VR with that layout.
        if (DecodeType.VR == getDecoder()) {
            if (mode == null) {
                presenter.playData.getCurrentVideo().setVr(0);
                presenter.playWithMode(DecodeType.System);
            } else {
                presenter.videoView.setVrRenderType(mode);
            }
        } else {
            presenter.playVrModel(mode);
        }
    }

    @Override
    public void selectResolution(String uri) {
        presenter.playerUi.showTip(LoadState.Loading, null);
        // Storing the URI on the current play result lets a later playWithMode replay it.
        // This requires a non-null PlayResult.
        presenter.playData.getPlayResult().setUriStr(uri);
        // The chosen resolution's URL is now the video's path, which its label and chooser mark.
        presenter.playData.getCurrentVideo().setVideoPath(uri);
        presenter.stopPlayback();
        presenter.playerUi.reset();
        // The engine's current decoder is kept, so changing resolution never changes decoding.
        presenter.playerEngine.playUri(uri, presenter.playerEngine.getDecodeType());
    }

    @Override
    public void share() {
        presenter.shareVideo();
    }

    @Override
    public void replay() {
        presenter.play(null, 0);
    }

    @Override
    public void replayIfNotLoaded() {
        // videoView stays null until the engine reports a ready view, so this restarts only when
        // nothing is loaded.
        if (presenter.videoView == null) {
            presenter.play(null, 0);
        }
    }

    @Override
    public void continueLoading() {
        // The fragment is started before the possible restart, whether or not a view is loaded.
        presenter.playerUi.onStart();
        if (presenter.videoView == null) {
            presenter.play(null, 0);
        }
    }

    @Override
    public boolean hasNext() {
        return presenter.playData.hasNext();
    }

    @Override
    public void setFavorite(boolean favorite) {
        presenter.setFavorite(favorite);
    }

    @Override
    public void showPanel(int menuId) {
        // Id 16 forwards to acosPlayer and id 17 shows the LoadingStop tip; any other id is
        // ignored.
        switch (menuId) {
            case 16:
                if (presenter.acosPlayer != null) {
                    presenter.acosPlayer.onAction();
                }
                break;
            case 17:
                if (presenter.playerUi != null) {
                    presenter.playerUi.showTip(LoadState.LoadingStop, null);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void goBack() {
        // Back is offered to the presenter first, and the activity finishes only when nothing
        // consumed it.
        if (!presenter.onBackPressed()) {
            presenter.activity.finish();
        }
    }

    @Override
    public boolean hasPrevious() {
        return presenter.playData.hasPrevious();
    }

    @Override
    public void playNext() {
        presenter.playNextVideo();
    }

    @Override
    public void playPrevious() {
        presenter.playPreviousVideo();
    }
}
