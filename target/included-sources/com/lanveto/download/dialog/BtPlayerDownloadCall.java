package com.lanveto.download.dialog;

/**
 * Receives BtDownloadManager events. onResumed and onPaused reach only player-type registrations.
 */
public interface BtPlayerDownloadCall {
    void onPrepareStart();
    void onResumed();
    void onPaused();
}
