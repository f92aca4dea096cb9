package com.lanveto.localvideo;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanveto.player.model.LocalFileItemModel;
import com.daldevik.model.FileItem;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Bound to the main looper so scanner callbacks reach listeners on the UI thread.
 */
class ScanHandler extends Handler {
    /**
     * Weak so that queued messages do not keep a discarded scanner alive. Messages arriving after
     * it is collected are dropped.
     */
    WeakReference<FileScanner> scanner;
    ScanHandler(FileScanner scanner) {
        super(Looper.getMainLooper());
        this.scanner = new WeakReference<>(scanner);
    }

    public void handleMessage(Message msg) {
        super.handleMessage(msg);

        FileScanner s = scanner.get();
        if (s == null || msg == null) {
            return;
        }
        // message codes sent by the scan tasks
        switch (msg.what) {
            // Each cast matches the payload type the sending task attaches to that code.
            case 256:
                s.publishSavedFolders((List<LocalFileItemModel>)msg.obj);
                break;
            case 257:
                s.publishMediaFolders((List<LocalFileItemModel>)msg.obj);
                break;
            case 258:
                s.updateItem((LocalFileItemModel)msg.obj);
                break;
            case 260:
                s.publishFiles((List<FileItem>)msg.obj);
                break;
            case 259:
                s.notifyDiskScanDone();
                break;
            case 261:
                s.notifyFoldersDeleted();
                break;
            case 262:
                s.notifyFilesDeleted();
                break;
            default:
                break;
        }
    }
}
