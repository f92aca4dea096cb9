package com.lanveto.torrent;

/**
 * Called on the handler's looper thread, with arguments passed through unchanged from the native
 * event.
 */
public interface AcosEventListener {
    void onEventError(TorrentAPI torrentAPI, int arg1, int arg2, Object obj);

    void onEventNotify(TorrentAPI torrentAPI, int arg1, int arg2, Object obj);
}
