package com.daldevik.view;

import android.os.Handler;
import android.os.Message;

import com.daldevik.fragment.PlayerGestureListener;

import java.lang.ref.WeakReference;

/**
 * Handles messages on the looper of the thread that created it, which is the view's constructor
 * thread.
 */
class GestureHandler extends Handler {
    /**
     * Weak, so queued messages do not keep the view alive. Messages that arrive after it is
     * collected are dropped.
     */
    WeakReference<GestureLayerView> viewRef;

    GestureHandler(GestureLayerView view) {
        viewRef = new WeakReference<GestureLayerView>(view);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        GestureLayerView view = viewRef.get();
        if (null == view) {
            return;
        }

        // arg1 carries the progress or seek interval, and arg2 the seek stage for seek messages
        // only. Each hide id goes to the same method as its up and down ids, so that method can
        // dismiss the popup it shows.
        if (msg.what == PlayerGestureListener.MSG_BRIGHTNESS_UP) {
            view.updateVolume(msg.what, msg.arg1);
        } else if (msg.what == PlayerGestureListener.MSG_BRIGHTNESS_DOWN) {
            view.updateVolume(msg.what, msg.arg1);
        } else if (msg.what == PlayerGestureListener.MSG_BRIGHTNESS_HIDE) {
            view.updateVolume(msg.what, msg.arg1);
        } else if (msg.what == PlayerGestureListener.MSG_VOLUME_DOWN) {
            view.updateBrightness(msg.what, msg.arg1);
        } else if (msg.what == PlayerGestureListener.MSG_VOLUME_UP) {
            view.updateBrightness(msg.what, msg.arg1);
        } else if (msg.what == PlayerGestureListener.MSG_VOLUME_HIDE) {
            view.updateBrightness(msg.what, msg.arg1);
        } else if (msg.what == PlayerGestureListener.MSG_SEEK_BACKWARD) {
            view.updateSeek(msg.what, msg.arg1, msg.arg2);
        } else if (msg.what == PlayerGestureListener.MSG_SEEK_FORWARD) {
            view.updateSeek(msg.what, msg.arg1, msg.arg2);
        } else if (msg.what == PlayerGestureListener.MSG_SEEK_HIDE) {
            view.updateSeek(msg.what, msg.arg1, msg.arg2);
        } else if (msg.what == PlayerGestureListener.MSG_SINGLE_TAP) {
            view.notifyGestureStart();
        } else if (msg.what == PlayerGestureListener.MSG_DOUBLE_TAP) {
            view.notifyGestureEnd();
        }
    }
}
