/*
 * Background task that writes a copied list of download tasks back as row updates, storing the
 * operator's return value in obj.
 */
package com.lanveto.download.storage;

import com.lanveto.download.executor.Task;
import com.lanveto.download.executor.TaskCallback;
import com.lanveto.download.task.DownloadTask;

import java.util.ArrayList;
import java.util.List;

public class UpdateListTask extends Task {

    private List<DownloadTask> items;

    public UpdateListTask(List<DownloadTask> list, TaskCallback callback) {
        super(callback);
        // The copy keeps later caller edits out of the update; a null list throws here.
        this.items = new ArrayList<>(list);
    }

    @Override
    protected void execute() {
        if(null != this.items){
            this.obj = SelectionStoreHolder.recordOperator.updateDownloads(items);
        }
    }
}
