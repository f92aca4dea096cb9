/*
 * Receives torrent engine events and errors for the video being played. Stream-ready events go to
 * uiCallBack, buffering events update messageView directly, and progress events are saved through
 * DownloadManager2's download controller. Any error becomes a simple text tip.
 */
package com.daldevik.fragment;

import com.lanveto.torrent.AcosEventListener;
import com.lanveto.torrent.TorrentAPI;
import com.lanveto.utorrent.R;
import com.lanveto.download.DownloadManager2;
import com.daldevik.helper.Logger;
import com.daldevik.simpleplayer.LoadState;

class TorrentEventListener implements AcosEventListener {

    final PlayerUiFragment fragment;
    /**
     * Starts at 0 and remembers the last param seen by events 6 and 8, which share it. An event
     * whose param matches causes no new save.
     */
    int lastProgress;

    TorrentEventListener(PlayerUiFragment fragment) {
        this.fragment = fragment;
        this.lastProgress = 0;
    }

    @Override
    public void onEventNotify(TorrentAPI api, int event, int param, Object arg) {
        Logger.error("PlayerUiFragment", " TorrentAcosEventListenerImpl : OnAcosEventNotify " + event);
        // 7 forwards to onStreamReady, and 5 updates the buffering text. Event 8 saves 100 whatever
        // param holds, and event 6 saves param. Both save under the key hash + "_" + hash.
        if (7 == event) {
            if (fragment.uiCallBack != null) {
                fragment.uiCallBack.onStreamReady();
            }
        } else if (5 == event) {
            // As in BufferingUpdateListener, a value above 100 shows the fixed R.string.fk text.
            // This text is written whether or not messageView is visible.
            if (param <= 100) {
                String text = fragment.getResources().getString(R.string.fl, param);
                fragment.messageView.setText(text);
            } else {
                fragment.messageView.setText(R.string.fk);
            }
        } else if (8 == event) {
            // Because the first save needs a param different from 0, an event 8 carrying 0 as its
            // first value saves nothing.
            if (lastProgress != param) {
                lastProgress = param;
                String torrentId = fragment.videoInfo.getCurrentVideo().getTorrentHash();
                DownloadManager2.getInstance().getDownloadController().
                        saveProgress(torrentId + "_" + torrentId, 100);
            }
        } else if (6 == event) {
            // Example: params 40, 40, 41 save 40 and then 41. The repeated 40 is skipped.
            if (lastProgress != param) {
                lastProgress = param;
                String torrentId = fragment.videoInfo.getCurrentVideo().getTorrentHash();
                DownloadManager2.getInstance().getDownloadController().
                        saveProgress(torrentId + "_" + torrentId, lastProgress);
            }
        }
    }

    @Override
    public void onEventError(TorrentAPI api, int what, int subWhat, Object obj) {
        String errorMsg = fragment.getResources().getString(R.string.dq) + "(" + what + "," +
                subWhat + ")";
        // The codes are shown in parentheses after R.string.dq, for example (3,1).
        fragment.showTip(LoadState.SimpleText, errorMsg);
    }

}
