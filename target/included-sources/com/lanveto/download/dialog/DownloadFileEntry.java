package com.lanveto.download.dialog;

import com.lanveto.download.task.DownloadTask;

import java.io.File;

public class DownloadFileEntry {
    public DownloadTask task;
    public File file;


    /**
     * Pairs a task with the file to delete, which may be the renamed copy.
     */
    public DownloadFileEntry(DownloadTask task, File file) {
        this.task = task;
        this.file = file;
    }
}
