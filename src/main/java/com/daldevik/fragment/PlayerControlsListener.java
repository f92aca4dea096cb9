/*
 * Connects gesture callbacks to the fragment. Seeking and position or duration queries go to
 * videoView, which returns 0 when there is none. A gesture start toggles controller visibility,
 * and a gesture end toggles play and pause.
 */
package com.daldevik.fragment;

import android.view.View;

import com.daldevik.view.GestureCallback;

class PlayerControlsListener implements GestureCallback {

    final PlayerUiFragment fragment;

    PlayerControlsListener(PlayerUiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onGestureStart() {
        // Passing the tile controller's visibility hides the controllers when they are shown and
        // shows them when they are hidden.
        fragment.setControllersHidden(fragment.tileController.getVisibility() == View.VISIBLE);
    }

    @Override
    public void onSeek(int position) {
        if (fragment.videoView != null) {
            fragment.videoView.seekTo(position);
        }
    }

    @Override
    public int getCurrentPosition() {
        return (fragment.videoView != null) ? fragment.videoView.getCurrentPosition() : 0;
    }

    @Override
    public int getDuration() {
        return (fragment.videoView != null) ? fragment.videoView.getDuration() : 0;
    }

    @Override
    public void onGestureEnd() {
        fragment.togglePlayPause();
    }
}
