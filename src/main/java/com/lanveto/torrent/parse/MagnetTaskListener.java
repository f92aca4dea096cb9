/*
 * Download-manager callback that starts the magnet fetch on the first onPrepareStart. Later
 * repeats are ignored until the fragment clears started.
 */
package com.lanveto.torrent.parse;

import com.lanveto.download.dialog.BtDownloadManager;
import com.lanveto.download.dialog.BtPlayerDownloadCall;
import com.daldevik.helper.Logger;

class MagnetTaskListener implements BtPlayerDownloadCall {

    final TorrentParseFragment owner;

    /**
     * Set on the first onPrepareStart; startMagnetDownload resets it so that a retry can start a
     * new fetch.
     */
    boolean started;

    MagnetTaskListener(TorrentParseFragment fragment) {
        this.owner = fragment;
        this.started = false;
    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onResumed() {

    }

    @Override
    public void onPrepareStart() {
        if (started) {
            Logger.log(TorrentParseFragment.TAG, "onPrepareStartBtTask for magnet already");
            return;
        }
        Logger.log(TorrentParseFragment.TAG, "onPrepareStartBtTask for magnet");
        started = true;
        BtDownloadManager.getInstance().startMagnetDownload(owner.torrentPath, new MagnetResultCallback(this));
    }
}
