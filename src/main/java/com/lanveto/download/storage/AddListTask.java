/*
 * Background task that inserts a copy of download records through the shared record operator,
 * storing the count of failed inserts in obj.
 */
package com.lanveto.download.storage;

import com.lanveto.download.executor.Task;
import com.lanveto.download.executor.TaskCallback;
import com.lanveto.download.dialog.StringUtil;
import com.lanveto.download.task.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public class AddListTask extends Task {

    private List<DownloadTask> items;

    public AddListTask(TaskCallback callback, List<DownloadTask> list) {
        super(callback);
        // Copies the list so later caller edits don't change what is inserted; a null list throws
        // here.
        this.items = new ArrayList<>(list);
    }

    @Override
    protected void execute() {
        if(!StringUtil.isEmptyList(this.items)){
            this.obj = SelectionStoreHolder.recordOperator.insertDownloads(this.items);
        }
    }
}
