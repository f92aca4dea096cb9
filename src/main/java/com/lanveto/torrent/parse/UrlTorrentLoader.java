/*
 * Background job that downloads a torrent from a remote URL into the app's BT directory and
 * reports the saved path to the parse fragment as MSG_LOAD_COMPLETE.
 */
package com.lanveto.torrent.parse;

import android.os.Message;

import com.lanveto.download.dialog.DownloadUtil;
import com.lanveto.util.AppGlobals;
import com.daldevik.helper.HttpTool;

class UrlTorrentLoader implements Runnable {

    String url;

    final TorrentParseFragment owner;

    UrlTorrentLoader(TorrentParseFragment owner, String url) {
        this.owner = owner;
        this.url = url;
    }

    @Override
    public void run() {
        String torrentFilePath = HttpTool.downloadTorrent(url, DownloadUtil.getBtDirectory(AppGlobals.getAppContext()));
        // The path is attached only while the timeout is still pending. After the timeout fired,
        // the empty completion makes loadTorrentInfo show the retry tip again.
        if (owner.handler.hasMessages(TorrentParseFragment.MSG_LOAD_FAILED)) {
            owner.handler.removeMessages(TorrentParseFragment.MSG_LOAD_FAILED);
            Message msg = owner.handler.obtainMessage(TorrentParseFragment.MSG_LOAD_COMPLETE);
            msg.obj = torrentFilePath;
            msg.sendToTarget();
        } else {
            owner.handler.obtainMessage(TorrentParseFragment.MSG_LOAD_COMPLETE).sendToTarget();
        }
    }
}
