package com.lanveto.sniffer;

import android.os.Looper;

class TorrentPlayerHandler extends WeakHandler<TorrentPlayer> {
    /**
     * Strong reference, unlike the weak one the base class keeps to owner.
     */
    final TorrentPlayer player;

    public TorrentPlayerHandler(TorrentPlayer player, TorrentPlayer owner, Looper looper) {
        super(owner, looper);
        this.player = player;
    }
}
