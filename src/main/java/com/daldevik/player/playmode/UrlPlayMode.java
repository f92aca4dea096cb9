/*
 * Play mode for network URLs: execute rejects empty URIs at once, then a worker follows redirects
 * to find the final URL and media type. The result carries the resolved URL, or the original one
 * when none was found. The request is flagged for the system player for some media types.
 */
package com.daldevik.player.playmode;

import android.content.Context;
import android.text.TextUtils;

import com.lanveto.download.dialog.MediaFormat;
import com.daldevik.helper.FileTypeUtil;
import com.daldevik.helper.HttpTool;
import com.daldevik.helper.Logger;
import com.daldevik.helper.UrlInfo;
import com.daldevik.player.PlayRequest;
import com.daldevik.player.PlayResult;
import com.daldevik.player.PlayerListener;

public class UrlPlayMode extends AsyncPlayMode
{

    public UrlPlayMode(Context context, PlayerListener listener)
    {
        super(context, listener);
    }

    @Override
    protected boolean canPrepare(PlayRequest playRequest, PlayResult res)
    {
        // Runs on the caller's thread; an empty URI makes execute report an error without starting
        // the worker.
        return !TextUtils.isEmpty(playRequest.getUri());
    }

    @Override
    protected void work(PlayRequest playRequest, PlayResult res)
    {
        String url = playRequest.getUri();
        if (Logger.DEBUG)
            Logger.verbose(tag, "url = " + url);
        // A network call, made here because work runs on a pool thread.
        UrlInfo info = HttpTool.resolveRedirect(url);
        if (!TextUtils.isEmpty(info.url))
        {
            if (Logger.DEBUG)
                Logger.verbose(tag, "redirect url = " + info.url);
            res.setUriStr(info.url);
        }
        else
        {
            res.setUriStr(playRequest.getUri());// 事实上外面已经判断了
        }
        // MP4 and GP3 always qualify, and WEBM qualifies only when FileTypeUtil reports support.
        // Other or unknown types leave the flag unchanged.
        if (info.mediaType != null
                && (info.mediaType == MediaFormat.MP4 || (FileTypeUtil.isWebmSupported() && info.mediaType == MediaFormat.WEBM) || info.mediaType == MediaFormat.GP3))
        {
            playRequest.setCanPlayBySystemPlayer(true);
        }

    }

    /**
     * Nothing to do on the handler thread, since work already filled the result.
     */
    @Override
    protected void onFinish(PlayRequest playRequest, PlayResult res)
    {

    }

}
