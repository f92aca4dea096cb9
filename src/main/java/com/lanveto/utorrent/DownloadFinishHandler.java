/*
 * Lets the download controller trigger reloads of the finished-downloads fragment. Message 6
 * starts a RefreshRunnable on a new thread, but only while getOwner still returns the fragment.
 */
package com.lanveto.utorrent;

import android.os.Message;

import com.lanveto.sniffer.WeakHandler;

class DownloadFinishHandler extends WeakHandler<DownloadFinishFragment> {


    public DownloadFinishHandler(DownloadFinishFragment fragment) {
        super(fragment);
    }

    public void scheduleRefresh() {
        // Removing any pending 6 first leaves at most one refresh queued.
        if (this.hasMessages(6)) {
            this.removeMessages(6);
        }
        this.sendEmptyMessage(6);
    }
    @Override
    public void handleMessage(Message msg) {

        DownloadFinishFragment fragment = getOwner();
        if (fragment != null) {
            switch (msg.what) {
                case 6:
                    new Thread(new RefreshRunnable(fragment)).start();
                    break;
            }
        }
    }

}
