/*
 * Base for background folder scanners. Public calls such as runAction, scanDirectory, deleteFiles
 * and deleteFolders submit task objects to a shared thread pool. Those tasks post coded messages
 * to a ScanHandler on the main looper, which calls back into the package-private publish and
 * notify methods; these update the in-memory folder list and forward the results to ScanCallback
 * or ScanListener. Subclasses supply the storage-specific parts: saved folders, the media query,
 * the name filter, saving, and observer registration. The cancelled flag is only ever set to true,
 * so once cancel is called every later directory walk on the same instance stops at once.
 */
package com.lanveto.localvideo;

import android.content.Context;
import android.os.Handler;

import com.lanveto.util.executor.FixedThreadManager;
import com.lanveto.player.model.LocalFileItemModel;
import com.daldevik.model.FileItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class FileScanner {
    /**
     * Receives file-level events (listing and deleting files), while listener receives the
     * folder-level events.
     */
    private ScanListener listCallback;
    private ScanCallback listener;
    /**
     * The live list, not a copy, is what saveItems hands to a pool thread, so it can be read off
     * the main thread while callbacks still change it.
     */
    private List<LocalFileItemModel> items = Collections.synchronizedList(new ArrayList<LocalFileItemModel>(16));
    /**
     * The ScanHandler on the main looper. Every task routes its result through it, so all
     * callbacks run on the UI thread.
     */
    Handler handler;

    /**
     * volatile so that the walk on a pool thread sees a cancel made from another thread without
     * locking.
     */
    volatile boolean cancelled;
    protected Context context;

    public FileScanner(Context context) {
        // Only the application context is kept, so a scanner does not hold on to an Activity.
        this.context = context.getApplicationContext();
        handler = new ScanHandler(this);
    }

    private boolean isListed(LocalFileItemModel item) {
        // contains relies on LocalFileItemModel.equals. A null model counts as listed, but
        // updateItem returns before it gets this far.
        return item != null ? items.contains(item) : true;
    }

    /**
     * Merges one folder per 258 message from the walk. Example: a listed folder stored with count
     * 3 that arrives with 5 is set to 5, one that arrives with 0 is removed, and an unlisted one
     * is appended. The listener then gets the whole list, even when nothing changed.
     */
    void updateItem(LocalFileItemModel model) {
        if (model == null) return;
        if (isListed(model)) {
            int index = items.indexOf(model);
            if (model.getVideoCount() == 0) {
                items.remove(index);
            } else if (items.get(index).getVideoCount() != model.getVideoCount()) {
                items.get(index).setVideoCount(model.getVideoCount());
            }
        } else {
            items.add(model);
        }
        if (listener != null) {
            listener.onFoldersUpdated(items);
        }
    }

    private void listDirectory(final String path) {
        FixedThreadManager.getInstance().execute(new ListFilesTask(this, path));
    }

    void notifyDiskScanDone() {
        if (listener != null) {
            listener.onDiskScanDone();
        }
    }

    /**
     * This and publishMediaFolders both replace the list and differ only in the callback. The
     * listener gets folders itself, which may be null.
     */
    void publishSavedFolders(List<LocalFileItemModel> folders) {
        items.clear();
        if (folders != null && !folders.isEmpty()) {
            items.addAll(folders);
        }
        if (listener != null) {
            listener.onSavedFolders(folders);
        }
    }

    /**
     * Package-level bridge so the tasks' filename filters use the subclass's isValidName.
     */
    boolean acceptName(String name) {
        return isValidName(name);
    }

    final void notifyFoldersDeleted() {
        if (listener != null) {
            listener.onFoldersDeleted();
        }
    }

    final void publishMediaFolders(List<LocalFileItemModel> folders) {
        items.clear();
        if (folders != null && !folders.isEmpty()) {
            items.addAll(folders);
        }
        if (listener != null) {
            listener.onMediaFolders(folders);
        }
    }

    final void notifyFilesDeleted() {
        if (listCallback != null) {
            listCallback.onFilesDeleted();
        }
    }

    final void publishFiles(List<FileItem> files) {
        if (listCallback != null) {
            listCallback.onFilesListed(files);
        }
    }

    private void loadAllItems() {
        FixedThreadManager.getInstance().execute(new LoadAllTask(this));
    }

    private void loadCategoryItems() {
        FixedThreadManager.getInstance().execute(new LoadCategoryTask(this));
    }

    private void scanDirectories() {
        FixedThreadManager.getInstance().execute(new ScanDirectoriesTask(this));
    }

    private void saveItems() {
        saveItems(items);
    }

    final List<LocalFileItemModel>fetchFolders() {
        return loadFolders();
    }

    final List<LocalFileItemModel>fetchMediaItems() {
        return queryMediaItems();
    }

    public void cancel() {
        this.cancelled = true;
    }

    /**
     * 0 loads saved folders, 1 queries the media store, 2 walks the storage roots, and 3 saves the
     * current list; any other value is ignored. Results for 0 to 2 arrive later on the main thread
     * through ScanCallback, while 3 has no callback.
     */
    public void runAction(int action) {
        switch (action) {
            case 0:
                loadAllItems();
                break;
            case 1:
                loadCategoryItems();
                break;
            case 2:
                scanDirectories();
                break;
            case 3:
                saveItems();
                break;
            default:
                break;
        }
    }

    public abstract void unregister(Context context);

    public abstract void register(Context context, ChangeListener listener);


    public void setListCallback(ScanListener listCallback) {
        this.listCallback = listCallback;
    }

    public void setScanListener(ScanCallback listener) {
        this.listener = listener;
    }

    public void scanDirectory(String path) {
        listDirectory(path);
    }

    public void deleteFolders(List<LocalFileItemModel> folders) {
        FixedThreadManager.getInstance().execute(new DeleteFoldersTask(this, folders));
    }

    protected abstract List<LocalFileItemModel> loadFolders();

    /**
     * Here items is the file list to delete, which shadows the folder-list field.
     */
    public void deleteFiles(List<FileItem>items) {
        FixedThreadManager.getInstance().execute(new DeleteFilesTask(this, items));
    }

    protected abstract boolean isValidName(String name);

    protected abstract List<LocalFileItemModel> queryMediaItems();

    protected abstract void saveItems(List<LocalFileItemModel> items);
}
