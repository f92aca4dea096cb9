/*
 * Receives download-manager events for a TorrentPlayMode; the prepare-start event is what starts
 * the torrent stream for the mode's request.
 */
package com.daldevik.player.playmode;

import android.widget.Toast;

import com.lanveto.download.dialog.BtPlayerDownloadCall;
import com.lanveto.torrent.TorrentAPI;
import com.daldevik.helper.Logger;

class TorrentDownloadCallback implements BtPlayerDownloadCall
{

    final TorrentPlayMode mode;

    TorrentDownloadCallback(TorrentPlayMode mode)
    {
        this.mode = mode;
    }

    @Override
    public void onPaused()
    {
        Logger.error(mode.tag, " IBtPlayerDownloadCall onEnterPlayer");
    }

    @Override
    public void onResumed()
    {
        Logger.error(mode.tag, " IBtPlayerDownloadCall onLeavePlayer");
    }

    @Override
    public void onPrepareStart()
    {

        // Marks the stream as started so that TorrentPlayMode.cancel knows it must undo it.
        mode.hasStartStream = true;

        if (Logger.DEBUG)
            try
            {
                Toast.makeText(mode.context, "StartStream", Toast.LENGTH_SHORT).show();
            }
            catch (Exception e)
            {
            }

        // Streams the requested file index of the local torrent, then makes that index the file
        // being downloaded.
        TorrentAPI.getInstance().StartStream(mode.item.getTorrentLocalPath(), mode.item.getTorrentPlayIndex());
        TorrentAPI.getInstance().chooseDownloadFileIndex(mode.item.getTorrentPlayIndex());

    }

}
