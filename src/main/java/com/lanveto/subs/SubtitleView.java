/*
 * The player drives its subtitle display through this: it resets the display, feeds it the
 * playback time in milliseconds and asks it to load or clear subtitles.
 */
package com.lanveto.subs;

import com.daldevik.simpleplayer.PlayData;

/**
 * The player's subtitle display (SubtitleViewImpl at R.id.hs of the player layout).
 */
public interface SubtitleView {
    void reset();

    void onTimeChanged(int milli);

    void onVideoPrepared(PlayData playInfo);

    void loadLocalSubtitle(String path);

    void setPopupVisible(boolean visible);

    void loadRemoteSubtitle(String url);

    boolean hasSubtitles();

    void clearSubtitles();
}
