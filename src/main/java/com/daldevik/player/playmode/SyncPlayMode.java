/*
 * Base for play modes whose whole processing runs on the caller's thread: execute creates a fresh
 * result, stores the request and runs the subclass's process.
 */
package com.daldevik.player.playmode;

import android.content.Context;

import com.daldevik.helper.Logger;
import com.daldevik.player.PlayRequest;
import com.daldevik.player.PlayResult;
import com.daldevik.player.PlayerListener;

/**
 * Runs process() on the caller's thread. The start, cancel and success callbacks are all delivered
 * before execute returns.
 */
public abstract class SyncPlayMode extends BasePlayMode
{
    public SyncPlayMode(Context context, PlayerListener listener)
    {
        Logger.debug(tag, "AbsPlayMode()");
        this.context = context;
        this.listener = listener;

    }

    protected Context context;

    protected PlayResult result;

    protected PlayRequest item;

    protected PlayerListener listener;

    protected abstract void process(PlayRequest playRequest, PlayResult res);

    private void runAndNotify()
    {
        process(item, result);

        if (listener != null)
            listener.onPlayRequestCancel(item);
    }

    /**
     * Final and empty, so BasePlayMode's flag is never set and isCancelled stays false for every
     * synchronous mode.
     */
    @Override
    public final void cancel()
    {
    }

    @Override
    public final void execute(PlayRequest playRequest)
    {
        Logger.debug(tag, "execute()");

        // A new result on each call, so a later request does not change a result already handed to
        // the listener.
        result = new PlayResult();

        item = playRequest;

        if (listener != null)
            listener.onPlayRequestStart(item);

        runAndNotify();

        if (listener != null)
            listener.onPlayRequestSuccess(item, result);

    }

}
