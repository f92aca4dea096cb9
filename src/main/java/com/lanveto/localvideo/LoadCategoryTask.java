package com.lanveto.localvideo;

import android.os.Message;

import com.lanveto.util.executor.AbstractThreadManager;
import com.lanveto.player.model.LocalFileItemModel;

import java.util.List;

class LoadCategoryTask implements Runnable {
    final FileScanner scanner;

    LoadCategoryTask(FileScanner scanner) {
        this.scanner = scanner;
    }
    /**
     * Runs the media query off the main thread. Code 257 is routed to publishMediaFolders, which
     * accepts a null result.
     */
    public void run() {
        AbstractThreadManager.lowerThreadPriority();
        List<LocalFileItemModel> folders = scanner.fetchMediaItems();

        Message msg = scanner.handler.obtainMessage();
        msg.what = 257;
        msg.obj = folders;
        scanner.handler.sendMessage(msg);
    }
}
