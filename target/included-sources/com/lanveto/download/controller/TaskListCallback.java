package com.lanveto.download.controller;

import com.lanveto.download.task.DownloadTask;

import java.util.List;

/**
 * Receives the result of addDownloadTasksAsync. The list is null when nothing was queued.
 */
public interface TaskListCallback {
    void onTasksLoaded(List<DownloadTask> list);
}
