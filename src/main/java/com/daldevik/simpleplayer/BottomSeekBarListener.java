/*
 * Turns a drag on the bottom seek bar into a single seek. When the drag starts, it restarts the
 * hide timer and stops progress updates. On release, it seeks to the bar's final progress, and
 * changes in between are ignored.
 */
package com.daldevik.simpleplayer;

import android.widget.SeekBar;

class BottomSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final UiPlayerControllerBottom controller;

    BottomSeekBarListener(UiPlayerControllerBottom uiPlayerControllerBottom) {
        this.controller = uiPlayerControllerBottom;
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (controller.cooperation != null) {
            controller.cooperation.resetHideTimer(0);
            controller.cooperation.stopProgressUpdates();
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (controller.cooperation != null) {
            controller.cooperation.resetHideTimer(0);
            // Seeking only on release gives one seek per drag, at the value where the finger
            // lifted.
            controller.cooperation.seekTo(seekBar.getProgress());
        }
    }
}
