package com.lanveto.torrent.parse;

import android.content.Intent;

import com.lanveto.utorrent.TorrentActivity;

/**
 * Queued after playback is set up. Adds the selected files as tasks, then brings up
 * TorrentActivity.
 */
class StartTorrentActivityTask implements Runnable {

    final TorrentParseFragment fragment;

    StartTorrentActivityTask(TorrentParseFragment parseFragment) {
        this.fragment = parseFragment;
    }

    @Override
    public void run() {
        if (fragment.startSniffer(true, null)) {
            Intent intent = new Intent(fragment.getActivity(), TorrentActivity.class);
            // CLEAR_TOP with SINGLE_TOP reuses an existing TorrentActivity rather than stacking a
            // new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            fragment.startActivity(intent);
        }
    }
}
