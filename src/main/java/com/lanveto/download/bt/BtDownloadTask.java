/*
 * Ties a DownloadTask's lifecycle to one BtDownloadRunnable at a time. onStart builds a runner and
 * submits it to the large download pool through onPrepareStart, storing the Future on the runner
 * so that cancel can interrupt it. The pause, rename, abort and stop hooks stop the engine
 * download, cancel the runner, or both, then drop it. It also acts as the runner's callback,
 * receiving progress, completion and failure.
 */
package com.lanveto.download.bt;

import android.content.Context;

import com.lanveto.download.core.task.BaseDownloadTask;
import com.lanveto.download.dialog.BtDownloadManager;
import com.lanveto.download.dialog.BtPlayerDownloadCall;
import com.lanveto.download.executor.DownloadExecutors;
import com.lanveto.download.storage.TaskManager;
import com.lanveto.download.task.DownloadTask;
import com.daldevik.helper.Logger;

import java.util.concurrent.Future;

public class BtDownloadTask extends BaseDownloadTask<DownloadTask> implements BtPlayerDownloadCall {
    private Context context;
    private BtDownloadRunnable runner;
    private TaskManager storageTasks;

    public BtDownloadTask(Context context, DownloadTask task, int status, TaskManager storageTasks) {
        super(task, status);
        // finishTime is cleared whenever a task object is wrapped.
        task.finishTime = 0;
        this.context = context;
        this.storageTasks = storageTasks;
    }

    public BtDownloadTask(Context context, DownloadTask task, TaskManager storageTasks) {
        this(context, task, task.getStatus(), storageTasks);
    }

    @Override
    protected boolean onPause(boolean clearCache) {
        Logger.info("BtDownloadTask", "onPause++++++++++ " + (getTask()).albumId);
        // Only a pause that clears the cache also stops the engine download; otherwise just the
        // runner is cancelled.
        if(clearCache) {
            cancelTorrent();
        }
        boolean result = true;
        if (runner != null) {
            try {
                runner.cancel();
                runner = null;
            } catch (Exception e) {
                // An exception from cancel keeps the old runner reference and reports the pause as
                // failed.
                result = false;
            }
        }
        return result;
    }

    private void cancelTorrent() {
        BtDownloadManager.getInstance().stopDownload((getTask()).albumId);
    }

    @Override
    protected boolean onRename(String fileName, boolean newFile) {
        cancelTorrent();
        getTask().displayName = fileName;
        if (runner != null) {
            runner.cancel();
        }
        runner = null;
        return true;
    }

    @Override
    protected boolean onStart() {
        boolean result = true;

        // A live runner means the task is already started, so a second start is refused with
        // false.
        if (runner != null ) {
            result = false;
        } else {
            Logger.info("BtDownloadTask","onStart+++++++++++++++++++++++++"+(getTask()).state);
            runner = new BtDownloadRunnable(context, getTask() ,this , storageTasks );
            onPrepareStart();
        }

        return result;
    }

    @Override
    protected boolean onAbort() {
        Logger.info("BtDownloadTask","onAbort+++++++++++++++++++++++++" + (getTask()).state);
        cancelTorrent();

        if (runner != null) {
            runner.cancel();
            runner = null;
        }

        return true;
    }

    @Override
    protected boolean onStop() {
        cancelTorrent();
        // Stops the engine but drops the runner without cancelling it.
        runner = null;
        return true;
    }

    @Override
    public void onPaused() {
        Logger.info("BtDownloadTask","onEnterPlayer:stop current task");
        if(runner != null) {
            runner.cancel();
            runner = null;
        }
    }

    @Override
    public void onResumed() {
        // Only creates the runner; it starts running when onPrepareStart submits it.
        if(runner == null) {
            Logger.info("BtDownloadTask","onLeavePlayer:resume current task++++++");
            runner = new BtDownloadRunnable(context, getTask(), this, storageTasks);
        } else {
            Logger.info("BtDownloadTask", "onLeavePlayer:bt task is running already!");
        }
    }

    @Override
    public void onPrepareStart() {
        Logger.info("BtDownloadTask","onPrepareStartBtTask:start current task++++++" + (runner != null));
        if(runner != null) {
            // The Future must reach the runner so that its cancel can interrupt a thread blocked
            // in doWork.
            Future future = DownloadExecutors.largePool.submit(runner);
            runner.setFuture(future);
        }
    }

    protected static String getTaskUrl(DownloadTask task) {
        return task.url;
    }

}
