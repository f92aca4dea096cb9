package com.lanveto.download;

import android.os.Message;

import java.util.List;

class DeleteCallbackImpl implements DeleteCallback {
    final BaseDownloader downloader;

    DeleteCallbackImpl(BaseDownloader downloader) {
        this.downloader = downloader;
    }

    /**
     * Deleted items go through updateTasks with DELETE before listeners hear of them through
     * message 6.
     */
    @Override
    public void onDeleted(List items) {

        // update
        downloader.updateTasks(items, TaskOperation.DELETE, null);

        //notify on deleted
        Message msg = downloader.handler.obtainMessage(6);
        msg.obj = items;
        downloader.handler.sendMessage(msg);
    }
}
