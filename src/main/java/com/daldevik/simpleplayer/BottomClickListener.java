/*
 * Forwards taps on the bottom controls to the controller's cooperation object, restarting the hide
 * timer with 0 first. Two ids share the play/pause toggle, and every forwarded call is skipped
 * while cooperation is null.
 */
package com.daldevik.simpleplayer;

import android.view.View;

import com.lanveto.utorrent.R;

class BottomClickListener implements View.OnClickListener {

    final UiPlayerControllerBottom controller;

    BottomClickListener(UiPlayerControllerBottom uiPlayerControllerBottom) {
        this.controller = uiPlayerControllerBottom;
    }

    @Override
    public void onClick(View v) {
        // The timer reset runs for any tapped view, even one whose id matches no branch below.
        if (controller.cooperation != null) controller.cooperation.resetHideTimer(0);
        if (v.getId() == R.id.k7 || v.getId() == R.id.k1) {
            if (controller.cooperation != null) controller.cooperation.togglePlayPause();
        } else if (v.getId() == R.id.k3) {
            if (controller.cooperation != null) controller.cooperation.enterFullScreen();
        } else if (v.getId() == R.id.k9) {
            if (controller.cooperation != null) controller.cooperation.playPrevious();
        } else if (v.getId() == R.id.k8) {
            if (controller.cooperation != null) controller.cooperation.playNext();
        }
    }
}
