/*
 * Turns task and queue callbacks into numbered messages for the downloader's handler, which saves
 * state and notifies listeners on its looper. Per-task events send a clone of the item, so that
 * later changes to the original do not alter what is saved. If clone throws
 * CloneNotSupportedException, the original item is sent instead. Start, progress, queue-empty,
 * storage, queue-change, started and stopped events first remove any still-queued message with the
 * same code, so a burst of them leaves only the newest.
 */
package com.lanveto.download;

import android.os.Message;

import com.lanveto.download.item.DownloadItem;
import com.lanveto.download.manager.TaskListener;
import com.daldevik.helper.Logger;

public class TaskEventSender implements TaskListener {

    final BaseDownloader downloader;

    protected TaskEventSender(BaseDownloader downloader) {
        this.downloader = downloader;
    }

    @Override
    public void onTaskStart(DownloadItem task) {
        Logger.info("BaseDownloader", "###onStart(), task:" + task);
        // This drops any queued start message for any task. If two tasks start before the handler
        // runs, only the second start is saved and reported.
        downloader.handler.removeMessages(10);
        Message msg = downloader.handler.obtainMessage(10);
        try {
            msg.obj = task.clone();
        } catch (CloneNotSupportedException e) {
            msg.obj = task;
        }
        downloader.handler.sendMessage(msg);
    }

    @Override
    public void onTaskProgress(DownloadItem task, long surplusWaitLength) {
        // Progress is coalesced the same way across all tasks, and the item is sent without
        // cloning.
        downloader.handler.removeMessages(13);


        //notify the download manager
        Message msg = downloader.handler.obtainMessage(13);
        msg.obj = task;
        downloader.handler.sendMessage(msg);


    }

    @Override
    public void onTaskStop(DownloadItem task) {
        Logger.info("BaseDownloader", "###onPause(), task:" + task);
        //notify listeners
        Message msg = downloader.handler.obtainMessage(11);
        try {
            msg.obj = task.clone();
        } catch (CloneNotSupportedException e) {
            msg.obj = task;
        }
        downloader.handler.sendMessage(msg);
    }

    @Override
    public void onTaskComplete(DownloadItem task) {
        Logger.info("BaseDownloader", "###onComplete(), task Status:" + task.getStatus());
        //notify listeners
        Message msg = downloader.handler.obtainMessage(15);
        try {
            msg.obj = task.clone();
        } catch (CloneNotSupportedException e) {
            msg.obj = task;
        }
        downloader.handler.sendMessage(msg);
    }

    @Override
    public void onTaskFailed(DownloadItem task, String errorCode) {
        Logger.info("BaseDownloader", "###onError(), task:" + task+", errorCode:"+errorCode);
        //notify listeners
        Message msg = downloader.handler.obtainMessage(16);
        try {
            msg.obj = task.clone();
        } catch (CloneNotSupportedException e) {
            msg.obj = task;
        }
        downloader.handler.sendMessage(msg);
    }

    @Override
    public void onQueueEmpty() {
        Logger.info("BaseDownloader", "###onFinishAll()");
        downloader.handler.removeMessages(20);
        //notify listeners
        downloader.handler.obtainMessage(20).sendToTarget();
    }

    @Override
    public void onTaskError(DownloadItem task) {
        Logger.info("BaseDownloader", "###onSDFull()");
        downloader.handler.removeMessages(37);
        Message msg = downloader.handler.obtainMessage(37);
        try {
            msg.obj = task.clone();
        } catch (CloneNotSupportedException e) {
            msg.obj = task;
        }
        downloader.handler.sendMessage(msg);
    }

    @Override
    public void onQueueChanged() {
        Logger.info("BaseDownloader", "###onNoDowningTask()");
        downloader.handler.removeMessages(12);
        downloader.handler.obtainMessage(12).sendToTarget();
    }

    @Override
    public void onStarted() {
        Logger.info("BaseDownloader", "###onPrepare()");
        // Code 35 resets loaded items to status 0, except those at status 1 or 2, and saves them
        // before onPrepare.
        downloader.handler.removeMessages(35);
        //notify listeners
        downloader.handler.obtainMessage(35).sendToTarget();
    }

    @Override
    public void onStopped() {
        Logger.info("BaseDownloader", "###onPauseAll()");
        // Code 36 sets unfinished loaded items to status 5 and saves them before onPauseAll.
        downloader.handler.removeMessages(36);
        downloader.handler.obtainMessage(36).sendToTarget();
    }
}
