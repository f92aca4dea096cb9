/*
 * Torrent variant of FileScanner. It has no media-store query and no change observer, so its
 * folders come only from the saved torrent-folder table or the storage walk, filtered by
 * isTorrentFile, and the list is written back to that table.
 */
package com.lanveto.localvideo;

import android.content.Context;

import com.lanveto.util.AppGlobals;
import com.lanveto.util.executor.AbstractThreadManager;
import com.lanveto.util.executor.FixedThreadManager;
import com.lanveto.databases.LocalTorrentFolderTable;
import com.lanveto.player.model.LocalFileItemModel;
import com.daldevik.helper.FileTypeUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Iterator;
import java.util.List;

public class TorrentFileScanner extends FileScanner {

    public TorrentFileScanner(Context context) {
        super(context);
    }

    /**
     * No observer is registered, so both methods do nothing and the ChangeListener is never
     * called.
     */
    @Override
    public void unregister(Context context) {

    }

    @Override
    public void register(Context context, ChangeListener listener) {

    }

    @Override
    protected List<LocalFileItemModel> loadFolders() {
        List<LocalFileItemModel> folders = new LocalTorrentFolderTable(AppGlobals.getAppContext()).queryAll();
        if (folders == null || folders.isEmpty()) {
            return folders;
        }
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return FileTypeUtil.isTorrentFile(name);
            }
        };
        Iterator<LocalFileItemModel> iterator = folders.iterator();
        while (iterator.hasNext()) {
            LocalFileItemModel folder = iterator.next();
            File file = new File(folder.getFolderPath());
            if (file.exists() && file.isDirectory()) {
                String[] torrentFiles = file.list(filter);
                // list returns null on an I/O error, and that case is treated like an empty
                // folder.
                if (torrentFiles == null || torrentFiles.length == 0) {
                    iterator.remove();
                } else {
                    folder.setVideoCount(torrentFiles.length);
                }
            } else {
                iterator.remove();
            }
        }

        return folders;
    }

    @Override
    protected boolean isValidName(String name) {
        return FileTypeUtil.isTorrentFile(name);
    }

    /**
     * Always null, so runAction(1) clears the list and onMediaFolders receives null.
     */
    @Override
    protected List<LocalFileItemModel> queryMediaItems() {
        return null;
    }

    @Override
    protected void saveItems(final List<LocalFileItemModel> items) {
        // runAction(3) calls this on the caller's thread, so the table work is moved to the pool.
        FixedThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AbstractThreadManager.lowerThreadPriority();
                LocalTorrentFolderTable dc = new LocalTorrentFolderTable(AppGlobals.getAppContext());
                // Clear then insert replaces the whole table; an empty list leaves it empty.
                dc.clearTable();
                dc.insertItem(items);
            }
        });
    }
}
