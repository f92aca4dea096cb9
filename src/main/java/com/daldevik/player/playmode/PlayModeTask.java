/*
 * Pool job that runs an AsyncPlayMode's work off the calling thread, then posts message 256 to the
 * mode's handler so that finish runs on its Looper thread.
 */
package com.daldevik.player.playmode;

import com.lanveto.util.ThreadManager;

import java.lang.ref.WeakReference;

class PlayModeTask implements Runnable
{
    WeakReference<AsyncPlayMode> modeRef;

    public PlayModeTask(AsyncPlayMode mode)
    {
        modeRef = new WeakReference<AsyncPlayMode>(mode);
    }

    @Override
    public void run()
    {
        AsyncPlayMode mode = modeRef.get();
        // A mode that was collected or cancelled before the job starts does nothing, and no
        // callback follows.
        if (mode != null && !mode.isCancelled())
        {
            ThreadManager.lowerThreadPriority();

            mode.doWork();
            mode.handler.sendEmptyMessage(256);
        }
    }
}
