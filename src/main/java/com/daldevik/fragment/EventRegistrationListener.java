package com.daldevik.fragment;

import com.lanveto.download.dialog.BtPlayerDownloadCall;
import com.lanveto.torrent.TorrentAPI;

class EventRegistrationListener implements BtPlayerDownloadCall {

    final PlayerUiFragment fragment;

    EventRegistrationListener(PlayerUiFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPaused() {

    }

    @Override
    public void onResumed() {

    }

    @Override
    public void onPrepareStart() {
        // Registers the fragment's torrentEventListener each time a prepare starts. Pause and resume
        // do nothing.
        TorrentAPI.getInstance().registOnAcosEventListener("ACOS_VIDEO_EVENT", fragment.torrentEventListener);
    }
}
