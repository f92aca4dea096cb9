/*
 * Applies a freshly loaded task list. It first resets the queue, then replaces the downloader's
 * loaded items with the full list. Each task that is not finished and not of source type 1 is
 * queued again as a TaskGroup of its key and status, and those groups are posted as code 1.
 * onLoadDone separately clears the loading flag.
 */
package com.lanveto.download;

import android.os.Message;

import com.lanveto.download.task.TaskGroup;
import com.lanveto.download.item.DownloadItem;
import com.daldevik.helper.Logger;

import java.util.ArrayList;
import java.util.List;

class LoadCallbackImpl implements LoadCallback {
    final BaseDownloader downloader;
    /**
     * When true, onLoadDone leaves downloader.loading as it was.
     */
    final boolean keepLoading;

    LoadCallbackImpl(BaseDownloader downloader, boolean keepLoading) {
        this.downloader = downloader;
        this.keepLoading = keepLoading;
    }

    @Override
    public void onLoadDone() {
        if(!keepLoading){
            downloader.loading = false;
        }
    }

    @Override
    public void onLoaded(List taskList) {

        downloader.queueManager.reset();

        downloader.listManager.clear();
        downloader.listManager.addAll(taskList);

        List<TaskGroup> groups = new ArrayList<TaskGroup>();


        // Example: items with status 2, status 1, status 3 marked failed, and status 0 with source
        // type 1 yield two groups, for the second and third items; all four still sit in
        // listManager.
        for (DownloadItem item : (List<DownloadItem>) taskList) {
            //has done, do nothing
            if ((item.getStatus() == 2)
                    || item.getSourceType() == 1) {
                continue;
            }

            if ((item.getStatus() == 3 && item.isFailed())
                    || item.getStatus() == 4
                    || item.getStatus() == 1) {
                Logger.debug("BaseDownloader", "recover:" + item);
            }

            TaskGroup group = new TaskGroup<>(item.getKey(), item.getStatus());
            if (group != null) {
                groups.add(group);
            }
        }

        downloader.queueManager.addTasks(groups);

        //notify on loaded
        Message msg = downloader.handler.obtainMessage(1);
        msg.obj = groups;
        downloader.handler.sendMessage(msg);

    }

}
