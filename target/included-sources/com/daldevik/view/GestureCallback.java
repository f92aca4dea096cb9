package com.daldevik.view;

/**
 * onSeek receives a target in the same unit as getCurrentPosition, clamped to 0..getDuration()
 * when seeking backward or forward.
 */
public interface GestureCallback {
    void onGestureStart();

    void onGestureEnd();

    int getDuration();

    int getCurrentPosition();

    void onSeek( int target );
}
