/*
 * Background job that removes the chosen files from disk and then tells the scanner's main-thread
 * handler, so that the list callback learns of it.
 */
package com.lanveto.localvideo;

import android.os.Message;

import com.lanveto.util.ThreadManager;
import com.daldevik.model.FileItem;

import java.io.File;
import java.util.List;

/**
 * Deletes the given entries that are regular files, then posts 262, which ScanHandler turns into
 * notifyFilesDeleted.
 */
class DeleteFilesTask implements Runnable {
    final FileScanner scanner;
    List<FileItem> files;

    DeleteFilesTask(FileScanner scanner, List<FileItem> files) {
        this.scanner = scanner;
        this.files = files;
    }

    public void run() {
        // Runs on the shared pool at lowered priority so the disk work competes less with the UI
        // thread.
        ThreadManager.lowerThreadPriority();
        // With a null or empty list nothing is deleted and no message is posted, so onFilesDeleted
        // is never called.
        if (files != null && !files.isEmpty()) {
            for (FileItem fileItem : files) {
                File item = new File(fileItem.getPath());
                // Directories and paths that no longer exist are skipped, but the completion
                // message is still sent.
                if (item != null && item.isFile()) {
                    com.lanveto.download.dialog.FileUtil.deleteFile(item);
                }
            }
            // Sent once after the loop, whatever number of files was actually removed.
            Message msg = scanner.handler.obtainMessage();
            msg.what = 262;
            scanner.handler.sendMessage(msg);
        }
    }
}
