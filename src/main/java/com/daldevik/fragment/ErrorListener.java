/*
 * Handles MediaPlayer errors for PlayerUiFragment, and acts differently before and after the media
 * has been prepared.
 */
package com.daldevik.fragment;

import android.media.MediaPlayer;

import com.lanveto.utorrent.R;
import com.lanveto.stats.StatisticsReporter;
import com.daldevik.simpleplayer.LoadState;

class ErrorListener implements MediaPlayer.OnErrorListener {

    final PlayerUiFragment fragment;

    ErrorListener(PlayerUiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        String errorMsg;
        boolean prepared = fragment.playbackState.isPrepared();
        if (!prepared) {
            StatisticsReporter.getInstance().reportSniffError(fragment.videoInfo, String.valueOf(what));
        }
        fragment.savePlayback();
        // Before preparation, the error is reported as a sniff error and the retry tip is posted
        // as message 258 after 100 ms. Removing any pending 258 first keeps repeated errors from
        // queuing several retry tips.
        if (!prepared) {
            fragment.uiHandler.removeMessages(258);
            fragment.uiHandler.sendEmptyMessageDelayed(258, 100);
        } else {
            // After preparation, the error codes are shown in the tip, for example R.string.dq
            // followed by (*1,-1004*).
            errorMsg = fragment.getContext().getString(R.string.dq) + "(*" + what + "," + extra + "*)";
            fragment.showTip(LoadState.ErrorRetry, errorMsg);
        }
        // Returning true marks the error as handled, so MediaPlayer does not go on to call the
        // completion listener.
        return true;
    }
}
