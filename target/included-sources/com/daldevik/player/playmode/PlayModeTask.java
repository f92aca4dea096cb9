package com.daldevik.player.playmode;

import com.lanveto.util.ThreadManager;

import java.lang.ref.WeakReference;

/**
 * Holds the mode weakly. If it was collected or cancelled before the thread ran, neither work nor
 * the finish message happens.
 */
class PlayModeTask implements Runnable
{
    WeakReference<AsyncPlayMode> wrcontext;

    public PlayModeTask(AsyncPlayMode mode)
    {
        wrcontext = new WeakReference<AsyncPlayMode>(mode);
    }

    @Override
    public void run()
    {
        AsyncPlayMode context = wrcontext.get();
        if (context != null && !context.isCancelled())
        {
            ThreadManager.lowerThreadPriority();

            context.doWork();
            context.handler.sendEmptyMessage(256);
        }
    }
}
