/*
 * Background task that reads all stored download tasks through the shared record operator into
 * obj.
 */
package com.lanveto.download.storage;

import com.lanveto.download.executor.Task;
import com.lanveto.download.executor.TaskCallback;

public class LoadTask extends Task {

    public LoadTask(TaskCallback callback) {
        super(callback);
    }

    @Override
    protected void execute() {
        this.obj = SelectionStoreHolder.recordOperator.getDownloadTasks();
    }
}
