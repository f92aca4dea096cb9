/*
 * Looks up, by a type string, the task repository and the task queue for one item type.
 */
package com.lanveto.download;

import com.lanveto.download.item.DownloadItem;
import com.lanveto.download.item.runner.DownloadTask;
import com.lanveto.download.task.TaskGroup;

public interface TaskRepositoryProvider<B extends DownloadItem> {

    DownloadTask<B> getTaskRepository(String type);

    TaskGroup<B> getTaskQueue(String type);
}
