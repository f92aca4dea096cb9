/*
 * Binds the table named download to DownloadTask, giving TableItemController both through
 * getTableName and getDBModel.
 */
package com.lanveto.databases;

import com.lanveto.download.task.DownloadTask;

import java.util.List;

public class DownloadTable extends TableItemController<DownloadTask> {

    private final String TABLE_NAME = "download";

    @Override
    String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public boolean insertItem(DownloadTask task) {
        return false;
    }

    @Override
    public boolean insertItem(List<DownloadTask> tasks) {
        return false;
    }

    @Override
    public boolean deleteItem(DownloadTask task) {
        return false;
    }

    @Override
    public List<DownloadTask> queryAll() {
        return null;
    }

    @Override
    public boolean deleteItem(List<DownloadTask> tasks) {
        return false;
    }

    @Override
    Class getDBModel() {
        return DownloadTask.class;
    }

}
