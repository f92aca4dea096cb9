/*
 * Background job that parses a torrent file into the fragment's torrentInfo. It then posts
 * MSG_FETCH_LIST so that the file list is built on the UI thread.
 */
package com.lanveto.torrent.parse;

import com.lanveto.download.dialog.BtDownloadManager;
import com.lanveto.download.task.TorrentInfo;

class TorrentInfoLoader implements Runnable {

    String path;

    final TorrentParseFragment owner;

    TorrentInfoLoader(TorrentParseFragment owner, String path) {
        this.owner = owner;
        this.path = path;
    }

    @Override
    public void run() {
        owner.torrentInfo = TorrentInfo.parse(path);
        // For a magnet source, the engine download is stopped by hash once the info parses.
        if (owner.torrentInfo != null && owner.torrentPath.startsWith("magnet:")) {
            BtDownloadManager.getInstance().stopDownload(owner.torrentInfo.hash);
        }
        owner.handler.sendEmptyMessage(TorrentParseFragment.MSG_FETCH_LIST);
    }
}
