/*
 * Secondary callbacks set with setInfoListener. ExoMediaPlayer calls only onPlayWhenReadyChanged,
 * and only when the flag actually changes.
 */
package com.daldevik.player.exo;

import com.google.android.exoplayer.metadata.id3.Id3Frame;

import java.util.List;

/**
 * Extra information from ExoMediaPlayer.
 */
public interface ExoInfoListener {
    void onMetadata(List<Id3Frame> list);

    void onPositionDiscontinuity(int periodIndex, int windowIndex);

    void onPlayWhenReadyChanged(boolean playWhenReady);

    void onLoadingChanged(boolean isLoading);
}
