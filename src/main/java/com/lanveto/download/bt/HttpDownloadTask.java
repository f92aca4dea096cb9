/*
 * Manages a plain HTTP download the way BtDownloadTask manages a torrent: one
 * SingleHttpDownloadTask runner at a time, submitted to the large download pool with its Future
 * stored for cancellation, and no torrent engine to stop.
 */
package com.lanveto.download.bt;

import android.content.Context;

import com.lanveto.download.core.task.BaseDownloadTask;
import com.lanveto.download.executor.DownloadExecutors;
import com.lanveto.download.storage.TaskManager;
import com.lanveto.download.task.DownloadTask;

import java.util.concurrent.Future;

public class HttpDownloadTask extends BaseDownloadTask<DownloadTask> {
    private Context context;
    private SingleHttpDownloadTask runner;
    private TaskManager storageTasks;

    public HttpDownloadTask(Context context, DownloadTask task, int status, TaskManager storageTasks) {
        super(task, status);
        task.finishTime = 0;
        this.context = context;
        this.storageTasks = storageTasks;
    }

    public HttpDownloadTask(Context context, DownloadTask task, TaskManager storageTasks) {
        this(context, task, task.getStatus(), storageTasks);
    }

    @Override
    protected boolean onPause(boolean clearCache) {
        boolean result = true;
        if (runner != null) {
            try {
                runner.cancel();
                runner = null;
            } catch (Exception e) {
                // If cancel throws, the runner reference is kept and the pause is reported as
                // failed.
                result = false;
            }
        }
        return result;
    }

    @Override
    protected boolean onRename(String fileName, boolean newFile) {
        getTask().displayName = fileName;
        // Only the reference is dropped; the runner itself is not cancelled here.
        runner = null;
        return true;
    }

    @Override
    protected boolean onStart() {
        boolean result = true;
        // An existing runner makes onStart return false instead of starting a second download.
        if ( runner != null ) {
            result = false;
        } else {
            runner = new SingleHttpDownloadTask(context, getTask() ,this , storageTasks );
            Future future = DownloadExecutors.largePool.submit(runner);
            runner.setFuture(future);
        }
        return result;
    }

    @Override
    protected boolean onAbort() {
        if (runner != null) {
            runner.cancel();
            runner = null;
        }
        return true;
    }

    @Override
    protected boolean onStop() {
        // Clears the reference without cancelling the runner, as onRename does.
        runner = null;
        return true;
    }

    protected static String getTaskUrl(DownloadTask task) {
        return task.url;
    }

}
