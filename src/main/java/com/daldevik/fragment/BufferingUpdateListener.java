/*
 * Passes MediaPlayer buffering percentages to PlayerUiFragment. While messageView is visible, the
 * percent is written into it as text; otherwise it goes to the tip layer's loading progress.
 */
package com.daldevik.fragment;

import android.media.MediaPlayer;
import android.view.View;

import com.lanveto.utorrent.R;
import com.daldevik.helper.Logger;

class BufferingUpdateListener implements MediaPlayer.OnBufferingUpdateListener {

    final PlayerUiFragment fragment;

    BufferingUpdateListener(PlayerUiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        Logger.debug("mediaPlayer", "onBufferingUpdate = " + percent);
        if (fragment.messageView.getVisibility() == View.VISIBLE) {
            // A value above 100 shows the fixed R.string.fk text instead of a formatted
            // percentage.
            if (percent <= 100) {
                String text = fragment.getResources().getString(R.string.fl, percent);
                fragment.messageView.setText(text);
            } else {
                fragment.messageView.setText(R.string.fk);
            }
        } else {
            fragment.tipLayer.updateLoadingProgress(percent);
        }
    }
}
