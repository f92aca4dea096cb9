package com.lanveto.torrent.parse;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * Holds the fragment weakly, so queued messages such as the 60 second timeout do not keep it
 * alive. Messages arriving after it is collected are dropped.
 */
class WeakFragmentHandler extends Handler {

    WeakReference<TorrentParseFragment> ref;

    WeakFragmentHandler(TorrentParseFragment owner) {
        ref = new WeakReference<TorrentParseFragment>(owner);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        TorrentParseFragment owner = ref.get();
        if (owner != null) {
            owner.dispatchMessage(msg);
        }
    }
}
