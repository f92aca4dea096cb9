/*
 * Base for play modes that start processing from execute and may finish it later on other threads.
 * execute stores a fresh result and the request in fields before process runs, so subclasses can
 * read item and result from background work or later callbacks.
 */
package com.daldevik.player.playmode;

import android.content.Context;

import com.daldevik.helper.Logger;
import com.daldevik.player.PlayRequest;
import com.daldevik.player.PlayResult;
import com.daldevik.player.PlayerListener;

/**
 * Unlike SyncPlayMode, execute never reports success. A subclass must deliver it itself, as
 * TorrentPlayMode does from onPrepared.
 */
public abstract class ThreadPlayMode extends BasePlayMode
{
    public ThreadPlayMode(Context context, PlayerListener listener)
    {
        Logger.debug(tag, "AbsPlayModeThread()");
        this.context = context;
        this.listener = listener;

    }

    protected Context context;

    protected PlayResult result;

    protected PlayRequest item;

    protected PlayerListener listener;

    /**
     * May return before the work ends; the subclass must report completion.
     */
    protected abstract void process(PlayRequest playRequest, PlayResult res);

    private void runAndNotify()
    {

        if (listener != null)
            listener.onPlayRequestCancel(item);

        process(item, result);

    }

    @Override
    public final void execute(PlayRequest playRequest)
    {
        Logger.debug(tag, "execute()");

        result = new PlayResult();
        item = playRequest;
        if (listener != null)
            listener.onPlayRequestStart(item);

        runAndNotify();

    }

}
