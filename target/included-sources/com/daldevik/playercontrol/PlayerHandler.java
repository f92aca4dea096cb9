package com.daldevik.playercontrol;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Uses the no-argument Handler constructor, so messages run on the looper of the thread that
 * creates the presenter.
 */
class PlayerHandler extends Handler {
    static final int MSG_VIDEO_PLAY_TIMEOUT = 0x102;
    WeakReference<NativePlayerPresenter> presenterRef;

    PlayerHandler(NativePlayerPresenter presenter) {
        presenterRef = new WeakReference<>(presenter);
    }

    @Override
    public void handleMessage(Message msg) {
        // If the presenter has been collected, the message is dropped.
        NativePlayerPresenter presenter = presenterRef.get();
        if (presenter == null) {
            return;
        }
        switch (msg.what) {
            case PlayerHandler.MSG_VIDEO_PLAY_TIMEOUT: {
                presenter.onTimeout();
            }
            break;
            default:
                break;
        }
    }
}
