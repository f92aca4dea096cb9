package com.lanveto.torrent;

class TorrentAPIHolder {
    /**
     * Constructing here runs ltInit and binds events to the looper of whichever thread first uses
     * this class.
     */
    static TorrentAPI instance = new TorrentAPI();

    TorrentAPIHolder() {
    }
}
