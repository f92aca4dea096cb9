package com.daldevik.view;

/**
 * Called once per armed release. The layout then stays loading and stops intercepting.
 */
public interface PullUpListener {
    void onPullUp();
}
