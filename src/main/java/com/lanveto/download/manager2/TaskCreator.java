/*
 * Builds the per-key download objects and queue groups the queue manager asks for, reading each
 * stored DownloadTask from the owning VideoDownloader's list manager. getTaskRepository picks an
 * HTTP or BT download from the task's downloadWay and hands it the downloader's context and
 * executor. getTaskQueue wraps the key and the task's current status in a TaskGroup. Both return
 * null when no task is stored under the key.
 */
package com.lanveto.download.manager2;

import com.lanveto.download.TaskRepositoryProvider;
import com.lanveto.download.bt.BtDownloadTask;
import com.lanveto.download.bt.HttpDownloadTask;
import com.lanveto.download.core.task.BaseDownloadTask;
import com.lanveto.download.task.DownloadTask;
import com.lanveto.download.task.TaskGroup;
import com.daldevik.helper.Logger;

public class TaskCreator implements TaskRepositoryProvider<DownloadTask> {
    /**
     * Shared with the caller, which supplies listManager, context and executor at the moment each
     * method runs.
     */
    final VideoDownloader downloader;
    public TaskCreator(VideoDownloader downloader){
        this.downloader = downloader;
    }
    @Override
    public BaseDownloadTask<DownloadTask> getTaskRepository(String key) {
        Logger.info("VideoDownloader", "createDownloadTask taskId:" + key);
        DownloadTask task = downloader.listManager.getByKey(key);
        BaseDownloadTask<DownloadTask> downloadTask = null;
        if (task == null) {
            Logger.info("VideoDownloader", "createDownloadTask mBean is null");
            return null;
        }
        Logger.info("VideoDownloader", "createDownloadTask downloadWay:" + task.downloadWay);
        // Value 1 gives an HTTP download and 2 a BT download; any other value leaves downloadTask
        // null, so the caller sees the same null as for an unknown key.
        switch (task.downloadWay) {
            case 1:
                downloadTask = new HttpDownloadTask(downloader.context, task, downloader.executor);
                break;
            case 2:
                downloadTask = new BtDownloadTask(downloader.context, task, downloader.executor);
                break;
        }
        return downloadTask;
    }



    @Override
    public TaskGroup<DownloadTask> getTaskQueue(String key) {
        TaskGroup group = null;
        DownloadTask task = downloader.listManager.getByKey(key);
        if (task == null) {
            Logger.info("VideoDownloader", "createTaskBean  task ==null");
            return null;
        } else {
            // The status is read once, when the group is built.
            group = new TaskGroup(key,task.getStatus());
        }
        return group;
    }
}
