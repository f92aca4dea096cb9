package com.lanveto.sniffer;

import android.os.Looper;

class TorrentPlayerHandler extends WeakHandler<TorrentPlayer> {
    /**
     * Strong reference, unlike the weak one the base class keeps to impl.
     */
    final TorrentPlayer player;

    public TorrentPlayerHandler(TorrentPlayer player, TorrentPlayer impl, Looper looper) {
        super(impl, looper);
        this.player = player;
    }
}
