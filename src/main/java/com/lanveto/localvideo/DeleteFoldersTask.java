/*
 * A Runnable for deleting a batch of folders; the scanner supplies both the name filter and the
 * handler that hears when the batch is done.
 */
package com.lanveto.localvideo;

import android.os.Message;

import com.lanveto.util.ThreadManager;
import com.lanveto.player.model.LocalFileItemModel;

import java.io.File;
import java.io.FilenameFilter;
import java.util.List;

/**
 * Passes each given folder that still exists as a directory to FileUtil.deleteRecursive with the
 * scanner's name filter, then posts 261, routed to notifyFoldersDeleted.
 */
class DeleteFoldersTask implements Runnable {
    final FileScanner scanner;
    List<LocalFileItemModel> folders;

    DeleteFoldersTask(FileScanner scanner, List<LocalFileItemModel> folders) {
        this.scanner = scanner;
        this.folders = folders;
    }
    public void run() {
        ThreadManager.lowerThreadPriority();
        // Null or empty input sends no message, so onFoldersDeleted is not called.
        if (folders != null && !folders.isEmpty()) {
            for (LocalFileItemModel folder : folders) {
                File file = new File(folder.getFolderPath());
                // Paths that are gone or are plain files are skipped without error.
                if (file != null && file.isDirectory()) {
                    com.lanveto.download.dialog.FileUtil.deleteRecursive(file, true, new FilenameFilter() {
                        @Override
                        public boolean accept(File dir, String name) {
                            // Each name the deletion walks is checked by the scanner's acceptName.
                            return scanner.acceptName(name);
                        }
                    });
                }
            }
            // Sent once after the loop, even if every folder was skipped, as long as the list was
            // not empty.
            Message msg = scanner.handler.obtainMessage();
            msg.what = 261;
            scanner.handler.sendMessage(msg);
        }
    }
}
