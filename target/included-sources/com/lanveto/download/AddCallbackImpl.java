package com.lanveto.download;

import android.os.Message;

import java.util.List;

/**
 * Listeners get the list given at construction. The list passed to onAdded is not used.
 */
class AddCallbackImpl implements AddCallback {
    final BaseDownloader downloader;
    final List tasks;

    AddCallbackImpl(BaseDownloader downloader, List tasks) {
        this.downloader = downloader;
        this.tasks = tasks;
    }

    @Override
    public void onAdded(List taskList) {

        //notify on added
        Message msg = downloader.handler.obtainMessage(5);
        msg.obj = tasks;
        downloader.handler.sendMessage(msg);
    }
}
