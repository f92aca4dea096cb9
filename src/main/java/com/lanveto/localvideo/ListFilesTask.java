/*
 * Lists the files directly inside one directory whose names pass the scanner's filter, and
 * delivers them with readable sizes to the main thread.
 */
package com.lanveto.localvideo;

import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.lanveto.util.AppGlobals;
import com.daldevik.model.FileItem;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

class ListFilesTask implements Runnable {
    String path;
    final FileScanner scanner;
    public ListFilesTask(FileScanner scanner, String path) {
        this.scanner = scanner;
        this.path = path;
    }
    public void run() {
        List<FileItem> items = new ArrayList<>();
        // An empty path, a path that is not a directory and an unreadable directory all produce an
        // empty list, never null, so onFilesListed always gets a list.
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            if (file.isDirectory()) {
                // Only immediate children are listed, with no recursion. A subdirectory is
                // included only if its name passes acceptName.
                File[] files = file.listFiles(new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String name) {
                        return scanner.acceptName(name);
                    }
                });
                if (files != null && files.length > 0) {
                    for (File f : files) {
                        FileItem item = new FileItem();
                        item.setName(f.getName());
                        item.setPath(f.getPath());
                        // Stored as a locale-formatted size string; the raw byte count is not kept
                        // on the item.
                        item.setSize(Formatter.formatFileSize(AppGlobals.getAppContext(), f.length()));
                        items.add(item);
                    }
                }
            }
        }
        // Code 260 is routed to publishFiles.
        Message msg = scanner.handler.obtainMessage();
        msg.what = 260;
        msg.obj = items;
        scanner.handler.sendMessage(msg);
    }
}
