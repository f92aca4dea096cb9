/*
 * Interface through which the player's UI drives playback, navigation, subtitles, VR and render
 * settings. PlayerControlImpl implements it on top of PlayerUiFragment.
 */
package com.daldevik.fragment;

import com.daldevik.simpleplayer.DecodeType;
import com.daldevik.simpleplayer.LayoutMode;
import com.daldevik.simpleplayer.PlayData;

public interface PlayerControl {

    /**
     * PlayerControlImpl handles action 1 (hide controllers and show the subtitle popup), action 2
     * (clear subtitles) and action 3 (open panel 16), and ignores any other value.
     */
    void handleAction(int action);

    void setDecoder(DecodeType decodeType);

    DecodeType getDecoder();

    void setRenderType(LayoutMode type);

    LayoutMode getRenderType();

    void selectResolution(String url);

    PlayData getPlayData();

    void loadSubtitle(String url);

    void setSingleTapOnly(boolean singleTap);

    /**
     * In PlayerControlImpl, a value of 1 cancels a pending auto-hide instead of restarting it.
     */
    void resetHideTimer(int action);

    void seekTo(int progress);

    void play();

    void enterFullScreen();

    void setFavorite(boolean favorite);

    boolean hasPrevious();

    boolean hasNext();

    boolean hasSubtitles();

    void playNext();

    void playPrevious();

    void togglePlayPause();

    void pause();

    void stopProgressUpdates();

    void startVr();

    boolean isPlaying();

    void share();

    void continueLoading();

    void goBack();

    void replay();

    void prepareDownload();

}
