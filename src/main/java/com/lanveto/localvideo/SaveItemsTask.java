/*
 * Replaces the cached video folder table with a new list on a background thread: it lowers its own
 * priority, clears the table, then inserts all items. Because clearing comes first, the table is
 * briefly empty.
 */
package com.lanveto.localvideo;

import com.lanveto.databases.LocalVideoFolderTable;
import com.lanveto.util.AppGlobals;
import com.lanveto.util.executor.AbstractThreadManager;

import java.util.List;

class SaveItemsTask implements Runnable {
    final List items;
    final LocalVideoLoader loader;

    SaveItemsTask(LocalVideoLoader loader, List folders) {
        this.loader = loader;
        this.items = folders;
    }

    @Override
    public void run() {
        AbstractThreadManager.lowerThreadPriority();
        LocalVideoFolderTable localVideoFolderTable = new LocalVideoFolderTable(AppGlobals.getAppContext());
        localVideoFolderTable.clearTable();
        localVideoFolderTable.insertItem(items);
    }
}
