/*
 * When playback reaches the end, it first saves the fragment's playback position and then notifies
 * the optional uiCallBack that playback completed.
 */
package com.daldevik.fragment;

import android.media.MediaPlayer;

class CompletionListener implements MediaPlayer.OnCompletionListener {

    final PlayerUiFragment fragment;

    CompletionListener(PlayerUiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        fragment.savePlayback();
        if (fragment.uiCallBack != null) {
            fragment.uiCallBack.onPlaybackCompleted();
        }
    }
}
