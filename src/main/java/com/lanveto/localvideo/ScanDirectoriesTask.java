/*
 * Walks each external storage root breadth-first on a pool thread. Each folder that directly holds
 * accepted files goes out as a 258 message, which updateItem merges into the scanner's list.
 * Hidden folders are skipped, and descent stops a few levels below the root.
 */
package com.lanveto.localvideo;

import android.os.Message;
import android.text.TextUtils;

import com.lanveto.util.CommonUtils;
import com.lanveto.util.executor.AbstractThreadManager;
import com.lanveto.player.model.LocalFileItemModel;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayDeque;
import java.util.Queue;

class ScanDirectoriesTask implements Runnable {
    final FileScanner scanner;

    ScanDirectoriesTask(FileScanner scanner) {
        this.scanner = scanner;
    }
    public void run() {
        AbstractThreadManager.lowerThreadPriority();
        // Roots are walked one after another, each with its own queue.
        for (String dir : CommonUtils.getExternalStorageDirs()) {
            scanTree(dir);
        }
        // 259 is routed to notifyDiskScanDone. It is sent after all roots, even when the walk was
        // cancelled.
        scanner.handler.sendEmptyMessage(259);
    }

    private void scanTree(final String rootPath) {
        Queue<String> queue = new ArrayDeque<String>();
        queue.add(rootPath);
        String path;
        // Cancellation is checked once per dequeued directory, so a directory already being listed
        // is finished first.
        while (!scanner.cancelled && queue != null && !queue.isEmpty()) {
            path = queue.remove();
            File file = new File(path);
            boolean isFile = file.isFile();
            boolean isDir = file.isDirectory();
            // Entries that are files or no longer exist are skipped, including a root that is
            // missing.
            if (isFile || !isDir) {
                continue;
            }
            String[] acceptedFiles = file.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return scanner.acceptName(filename);
                }
            });
            // One message per matching folder, posted as soon as it is found, so the UI list grows
            // during the walk. The count covers direct children only.
            if (acceptedFiles != null && acceptedFiles.length > 0) {
                LocalFileItemModel item = new LocalFileItemModel();
                item.setFolderName(file.getName());
                item.setFolderPath(file.getPath());
                item.setVideoCount(acceptedFiles.length);

                Message msg = scanner.handler.obtainMessage();
                msg.what = 258;
                msg.obj = item;
                scanner.handler.sendMessage(msg);
            }
            File[] subDirs = file.listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    // Names starting with "." are rejected, so hidden folders and everything under
                    // them are never visited.
                    File f = new File(dir + "/" + name);
                    return f.isDirectory() && !name.startsWith(".");
                }
            });
            // The depth test applies to the directory being expanded: its own files were already
            // reported, and only its children depend on this test.
            if (subDirs != null && subDirs.length > 0 && isWithinDepth(rootPath, path)) {
                for (File d : subDirs) {
                    queue.add(d.getAbsolutePath());
                }
            }
        }
    }

    private boolean isWithinDepth(final String basePath, final String subPath) {
        // Trace with root "/storage/emulated/0": ".../a/b/c" becomes "/a/b/c", which splits into 4
        // parts, 4 < 5, so it is expanded; ".../a/b/c/d" gives 5 and is reported but not expanded.
        // The root itself gives 1.
        return !TextUtils.isEmpty(subPath) && subPath.replace(basePath, "").split(File.separator).length < 5;
    }
}
