package com.daldevik.fragment;

import com.daldevik.simpleplayer.DecodeType;
import com.daldevik.simpleplayer.LayoutMode;
import com.daldevik.simpleplayer.PlayData;

/**
 * The action codes, hide-timer codes and null handling for these calls are set by
 * PlayerControlImpl.
 */
public interface PlayerControl {

    /**
     * Codes 1, 2 and 3 are handled; any other value is ignored.
     */
    void handleAction(int action);

    void setSourceInfo(DecodeType decodeType);

    DecodeType getSourceInfo();

    void setRenderType(LayoutMode type);

    LayoutMode getRenderType();

    void setVideoPath(String videoPath);

    PlayData getPlayerInfo();

    void loadSubtitle(String url);

    void setSingleTapOnly(boolean singleTap);

    void resetHideTimer(int action);

    void seekTo(int progress);

    void resetPlayback();

    void enableVr();

    void setScreenLocked(boolean locked);

    boolean canSwitchSource();

    boolean canPlayNext();

    boolean isTorrentMode();

    void showSettings();

    void showSubtitle();

    void showControls();

    void hideControls();

    void updateControls();

    void startPlaybackSafely();

    boolean isPlaying();

    void cancelTask();

    void pauseTask();

    void resumeTask();

    void startTask();

    void openInPlayer();

}
