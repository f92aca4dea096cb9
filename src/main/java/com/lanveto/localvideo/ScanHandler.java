/*
 * Main-looper handler that turns the tasks' message codes into FileScanner calls, so every
 * ScanCallback and ScanListener method runs on the UI thread.
 */
package com.lanveto.localvideo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanveto.player.model.LocalFileItemModel;
import com.daldevik.model.FileItem;

import java.lang.ref.WeakReference;
import java.util.List;

class ScanHandler extends Handler {
    /**
     * Weak so that pending messages do not keep a discarded scanner alive; once it has been
     * collected, the messages are ignored.
     */
    WeakReference<FileScanner> scanner;
    ScanHandler(FileScanner scanner) {
        super(Looper.getMainLooper());
        this.scanner = new WeakReference<>(scanner);
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        FileScanner owner = scanner.get();
        if (owner == null || msg == null) {
            return;
        }
        // message codes sent by the scan tasks
        switch (msg.what) {
            case 256:
                owner.publishSavedFolders((List<LocalFileItemModel>)msg.obj);
                break;
            case 257:
                owner.publishMediaFolders((List<LocalFileItemModel>)msg.obj);
                break;
            case 258:
                owner.updateItem((LocalFileItemModel)msg.obj);
                break;
            case 260:
                owner.publishFiles((List<FileItem>)msg.obj);
                break;
            case 259:
                owner.notifyDiskScanDone();
                break;
            case 261:
                owner.notifyFoldersDeleted();
                break;
            case 262:
                owner.notifyFilesDeleted();
                break;
            default:
                break;
        }
    }
}
