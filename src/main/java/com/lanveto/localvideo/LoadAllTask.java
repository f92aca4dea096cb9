package com.lanveto.localvideo;

import android.os.Message;

import com.lanveto.util.executor.AbstractThreadManager;
import com.lanveto.player.model.LocalFileItemModel;

import java.util.List;

/*
 * Description: 从数据库加载所有文件夹路径
 */
class LoadAllTask implements Runnable {
    final FileScanner scanner;
    LoadAllTask(FileScanner scanner) {
        this.scanner = scanner;
    }
    /**
     * Reads saved folders off the main thread. Code 256 is routed to publishSavedFolders, and a
     * null result clears the list.
     */
    public void run() {
        AbstractThreadManager.lowerThreadPriority();
        List<LocalFileItemModel> folders = scanner.fetchFolders();

        Message msg = scanner.handler.obtainMessage();
        msg.what = 256;
        msg.obj = folders;
        scanner.handler.sendMessage(msg);
    }
}
