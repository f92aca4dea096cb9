/*
 * Receives the worker's completion message on the Looper thread the mode was created on, and calls
 * finish there.
 */
package com.daldevik.player.playmode;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

class PlayModeHandler extends Handler
{
    /**
     * Weak, so a queued message does not keep a discarded mode alive.
     */
    WeakReference<AsyncPlayMode> modeRef;

    public PlayModeHandler(AsyncPlayMode mode)
    {
        modeRef = new WeakReference<AsyncPlayMode>(mode);
    }

    public void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        AsyncPlayMode mode = modeRef.get();
        // A cancel between the end of work and this message skips finish and the success callback.
        // The message code is not checked.
        if (mode != null && !mode.isCancelled())
            mode.finish();
    };
}
