package com.daldevik.fragment;

import android.view.View;

import com.lanveto.config.RepeatListener;
import com.lanveto.utorrent.R;

/**
 * The visibility checks stop repeated calls from resetting the text, so a buffering percentage
 * already shown stays in place.
 */
class LoadingVisibilityListener implements RepeatListener {

    final PlayerUiFragment fragment;

    LoadingVisibilityListener(PlayerUiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onRepeatChanged(boolean visible) {
        if (visible) {
            if (fragment.messageView.getVisibility() != View.VISIBLE) {
                fragment.messageView.setText(R.string.fk);
                fragment.messageView.setVisibility(View.VISIBLE);
            }
        } else {
            if (fragment.messageView.getVisibility() == View.VISIBLE) {
                fragment.messageView.setVisibility(View.GONE);
            }
        }
    }
}
