/*
 * A storage job that removes download rows through the shared DownloadRecordOperator.
 */
package com.lanveto.download.storage;

import com.lanveto.download.executor.Task;
import com.lanveto.download.executor.TaskCallback;
import com.lanveto.download.task.DownloadTask;

import java.util.ArrayList;
import java.util.List;

/**
 * execute deletes the rows of the given tasks. The list is copied in the constructor, so later
 * changes by the caller don't alter it; a null list throws there.
 */
public class DeleteListTask extends Task {
    List<DownloadTask> items;
    public DeleteListTask(List<DownloadTask> list, TaskCallback callback) {
        super(callback);
        this.items = new ArrayList<>(list);
    }

    @Override
    protected void execute() {
        // recordOperator is null until SelectionStoreHolder.init runs, so executing before that
        // throws NullPointerException.
        SelectionStoreHolder.recordOperator.deleteDownloads(items);
    }
}
