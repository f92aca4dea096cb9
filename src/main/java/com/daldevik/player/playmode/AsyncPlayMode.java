/*
 * Runs a play request in two stages: execute checks it on the calling thread, then a pooled worker
 * does the slow part, and the result is delivered back through a Handler. Subclasses supply
 * canPrepare on the caller thread, work on the worker thread and onFinish on the handler thread.
 * PlayModeTask runs doWork and signals PlayModeHandler, which calls finish unless the mode was
 * cancelled in the meantime. A cancel during work yields a cancel callback and no success
 * callback.
 */
package com.daldevik.player.playmode;

import android.content.Context;

import com.lanveto.util.ThreadManager;
import com.daldevik.helper.Logger;
import com.daldevik.player.PlayRequest;
import com.daldevik.player.PlayResult;
import com.daldevik.player.PlayerListener;

public abstract class AsyncPlayMode extends BasePlayMode
{
    public AsyncPlayMode(Context context, PlayerListener listener)
    {
        Logger.debug(tag, "AbsPlayMode()");
        this.context = context;
        this.listener = listener;
        // The no-argument Handler binds to the constructing thread's Looper, so the mode must be
        // created on a thread that has one, and finish runs there.
        handler = new PlayModeHandler(this);
    }

    protected Context context;

    /**
     * Replaced by each execute and read later by the worker and by finish, so one instance handles
     * one request at a time.
     */
    protected PlayResult result;

    protected PlayRequest item;

    PlayModeHandler handler;

    protected PlayerListener listener;

    protected abstract boolean canPrepare(PlayRequest playRequest, PlayResult res);

    protected abstract void work(PlayRequest playRequest, PlayResult res);

    protected abstract void onFinish(PlayRequest playRequest, PlayResult res);


    private boolean prepare()
    {
        Logger.debug(tag, "before()");
        if (listener != null)
            listener.onPlayRequestStart(item);
        return canPrepare(item, result);
    }

    final void doWork()
    {
        Logger.debug(tag, "doing()");
        work(item, result);

        if (listener != null && isCancelled())
            listener.onPlayRequestCancel(item);
    }

    final void finish()
    {
        onFinish(item, result);
        if (listener != null)
            listener.onPlayRequestSuccess(item, result);
        Logger.debug(tag, "after() mResult = " + result);
    }

    private void startWorkThread()
    {
        Logger.debug(tag, "workInThread()");
        PlayModeTask task = new PlayModeTask(this);

        ThreadManager.getInstance().execute(task);
    }

    @Override
    public final void execute(PlayRequest playRequest)
    {
        Logger.debug(tag, "execute()");
        result = new PlayResult();

        item = playRequest;

        boolean prepared = prepare();

        Logger.debug(tag, "isPrepare ok -> " + prepared);

        // A failed check reports an error with the fresh result and never starts a worker.
        if (!prepared)
        {
            if (listener != null)
                listener.onPlayRequestError(item, result);
        }
        else
            startWorkThread();

    }

}
