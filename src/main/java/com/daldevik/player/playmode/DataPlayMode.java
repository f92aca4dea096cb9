/*
 * Play mode that copies a request's URI straight into the result on the caller's thread, with no
 * network work.
 */
package com.daldevik.player.playmode;

import android.content.Context;
import android.text.TextUtils;

import com.daldevik.player.PlayRequest;
import com.daldevik.player.PlayResult;
import com.daldevik.player.PlayerListener;

public class DataPlayMode extends SyncPlayMode
{

    public DataPlayMode(Context context, PlayerListener listener)
    {
        super(context, listener);
    }

    @Override
    protected void process(PlayRequest playRequest, PlayResult res)
    {
        // A null request or an empty URI yields error code -1. execute still reports success, so
        // listeners tell invalid input apart by the result's error fields.
        if (playRequest == null || TextUtils.isEmpty(playRequest.getUri()))
        {
            res.setError("player data is invalid");
            res.setErrorCode(-1);
        }
        else
        {
            res.setUriStr(playRequest.getUri());
        }

    }

}
