/*
 * process makes sure the local server is running, then prepareStream registers the callback with
 * BtDownloadManager and pauses the manager. The manager's prepare-start event reaches
 * TorrentDownloadCallback, which starts the stream and sets hasStartStream. cancel undoes these
 * steps only if a stream was started, and onPrepared turns the request URI into a btstream URL and
 * reports success.
 */
package com.daldevik.player.playmode;

import android.content.Context;

import com.lanveto.download.DownloadManager2;
import com.lanveto.download.dialog.BtDownloadManager;
import com.lanveto.player.localserver.LocalServerManager;
import com.lanveto.util.ThreadManager;
import com.daldevik.helper.Logger;
import com.daldevik.player.PlayRequest;
import com.daldevik.player.PlayResult;
import com.daldevik.player.PlayerListener;

/**
 * Streams a torrent through the local server. Success is reported from onPrepared, not from
 * execute.
 */
public class TorrentPlayMode extends ThreadPlayMode
{

    /**
     * Set by TorrentDownloadCallback when streaming starts, and cleared by cancel.
     */
    boolean hasStartStream = false;

    private TorrentDownloadCallback callback;

    public TorrentPlayMode(Context context, PlayerListener listener)
    {
        super(context, listener);
        callback = new TorrentDownloadCallback(this);

    }

    final void prepareStream()
    {

        BtDownloadManager.getInstance().registerCallback(BtDownloadManager.downloadKey, callback);
        BtDownloadManager.getInstance().notifyPaused();

    }

    @Override
    public void cancel()
    {
        super.cancel();

        if (Logger.DEBUG)
            Logger.debug(tag, "cancel hasStartStream = " + hasStartStream);

        if (hasStartStream)
        {
            // Cleared first so that a second cancel skips the teardown.
            hasStartStream = false;

            // Resumes the manager, unregisters the callback and uninitialises the torrent under
            // the player key, then lets pending downloads run and reloads the download list.
            BtDownloadManager.getInstance().notifyResumed();

            BtDownloadManager.getInstance().unregisterCallback(BtDownloadManager.downloadKey, callback);

            BtDownloadManager.getInstance().uninitTorrent(BtDownloadManager.playerKey, item.getTorrentLocalPath(), item.getTorrentPlayIndex());

            BtDownloadManager.getInstance().runPending();

            DownloadManager2.getInstance().getDownloadController().loadDownloadList();

        }

    }

    @Override
    protected void process(PlayRequest playRequest, final PlayResult res)
    {

        if (Logger.DEBUG)
            Logger.debug(tag, "TorrentIndex = " + item.getTorrentPlayIndex() + ";TorrentLocalPath = " + item.getTorrentLocalPath());

        // A positive port means the server already runs, so the stream is prepared right here on
        // the calling thread.
        if (LocalServerManager.getInstance().getPort() > 0)
        {
            prepareStream();

        }
        else
        {
            // Otherwise the server starts on a pool thread; cancel is checked before the start and
            // again after it, so a cancel during startup prevents prepareStream.
            ThreadManager.getInstance().execute(new Runnable()
            {

                @Override
                public void run()
                {
                    ThreadManager.lowerThreadPriority();

                    if (!isCancelled())
                    {

                        LocalServerManager.getInstance().startServer(context);
                        if (!isCancelled())
                        {
                            prepareStream();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPrepared()
    {
        String uri = "btstream://" + item.getUri();

        if (Logger.DEBUG)
            Logger.debug(tag, "prepareOk  start = btstream url = " + uri);
        result.setUriStr(uri);
        // The only place this mode reports success; execute does not.
        if (listener != null)
            listener.onPlayRequestSuccess(item, result);

    }

}
