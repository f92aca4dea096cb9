/*
 * Base of every play mode: it holds the log tag and a one-way cancel flag that workers poll
 * through isCancelled. Nothing resets the flag, so a cancelled instance stays cancelled.
 */
package com.daldevik.player.playmode;

import com.daldevik.helper.Logger;
import com.daldevik.player.PlayRequest;

public abstract class BasePlayMode
{
    protected String tag = "IplayMode";

    private boolean cancelled = false;

    public abstract void execute(PlayRequest playRequest);

    /**
     * Empty hook; TorrentPlayMode overrides it to report success.
     */
    public void onPrepared(){
    };

    public void cancel()
    {
        Logger.debug("playerLocal", "cancel task");
        cancelled = true;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }
    
}
