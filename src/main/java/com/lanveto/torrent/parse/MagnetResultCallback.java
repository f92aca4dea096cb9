/*
 * Receives magnet-download events from the torrent engine and turns them into MSG_LOAD_COMPLETE
 * messages for the parse fragment. The "magnet" listener is unregistered after event code 9 or
 * after any error.
 */
package com.lanveto.torrent.parse;

import android.os.Message;

import com.lanveto.download.dialog.BtDownloadManager;
import com.lanveto.torrent.AcosEventListener;
import com.lanveto.torrent.TorrentAPI;

class MagnetResultCallback implements AcosEventListener {

    final MagnetTaskListener taskListener;

    MagnetResultCallback(MagnetTaskListener listener) {
        this.taskListener = listener;
    }

    @Override
    public void onEventNotify(TorrentAPI api, int event, int id, Object arg) {
        switch (event) {
            case 9: {
                // A pending MSG_LOAD_FAILED means the 60 second timeout has not fired, so it is
                // cancelled and arg is attached as the result. arg must be a String path, because
                // dispatchMessage casts msg.obj to String.
                if (taskListener.owner.handler.hasMessages(TorrentParseFragment.MSG_LOAD_FAILED)) {
                    taskListener.owner.handler.removeMessages(TorrentParseFragment.MSG_LOAD_FAILED);
                    Message msg = taskListener.owner.handler.obtainMessage(TorrentParseFragment.MSG_LOAD_COMPLETE);
                    msg.obj = arg;
                    msg.sendToTarget();
                } else {
                    // If the timeout already fired, the completion carries no path, so
                    // loadTorrentInfo shows the retry tip again.
                    taskListener.owner.handler.obtainMessage(TorrentParseFragment.MSG_LOAD_COMPLETE).sendToTarget();
                }
                BtDownloadManager.getInstance().removeListener("magnet");
            }
            break;
        }

    }

    @Override
    public void onEventError(TorrentAPI api, int event, int id, Object arg) {
        BtDownloadManager.getInstance().removeListener("magnet");
        // Cancels the timeout so that only this empty completion, which shows the retry tip,
        // reaches the fragment.
        taskListener.owner.handler.removeMessages(TorrentParseFragment.MSG_LOAD_FAILED);
        Message msg = taskListener.owner.handler.obtainMessage(TorrentParseFragment.MSG_LOAD_COMPLETE);
        msg.sendToTarget();
    }
}
