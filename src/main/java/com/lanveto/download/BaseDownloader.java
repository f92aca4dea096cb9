/*
 * Keeps one item type's download list, queue and storage in step: each public operation changes
 * the in-memory list and queue first, then hands the affected items to the subclass's persistence
 * methods. Items are looked up by key in listManager, and the queue works on ids and on TaskGroups
 * built from them. Queue events reach this class through the TaskEventSender registered in the
 * constructor, and results are posted to handler, which runs on the main looper. A subclass must
 * assign listManager before any lookup, add or delete is made.
 */
package com.lanveto.download;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import com.lanveto.download.item.DownloadItem;
import com.lanveto.download.item.list.BaseListManager;
import com.lanveto.download.task.TaskGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The download engine for one item type: the item list (listManager, keyed by name), the queue
 * (queueManager) and persistence, which subclasses supply. Queue events come back through a
 * TaskEventSender and reach the TaskListeners on the main thread through DownloadHandler.
 */
public abstract class BaseDownloader<B extends DownloadItem> implements TaskManager<B> {
    public Context context;
    public BaseListManager<B> listManager;
    protected com.lanveto.download.manager.TaskManager<B> queueManager;
    /**
     * Copy-on-write, so listeners may be added or removed while the handler iterates, and each
     * iteration walks a snapshot.
     */
    final CopyOnWriteArrayList<TaskListener<B>> listeners = new CopyOnWriteArrayList<>();
    /**
     * Bound to the main looper, so messages sent from any thread, including
     * DownloadCenterReceiver's network and storage codes, are handled on the main thread.
     */
    final DownloadHandler handler;
    /**
     * Within this class it is only set to true, by resume, which then skips the load on later
     * calls.
     */
    volatile boolean loading;
    private boolean autoStart = true;
    private boolean mobileDownloadAllowed = true;

    public BaseDownloader(com.lanveto.download.manager.TaskManager<B> queueManager) {
        this.queueManager = queueManager;
        this.handler = new DownloadHandler(this, Looper.getMainLooper());
        // Registered once per engine, so every queue event is routed back to this instance.
        queueManager.addListener(new TaskEventSender(this));
    }

    protected abstract void loadFromPersistence(LoadCallback<B> callback);

    protected abstract boolean applyAction(List<B> objects, int type, Object obj);

    protected abstract boolean deleteLocalFiles(List<B> objects, DeleteCallback<B> callback);

    protected abstract boolean saveToPersistence(List<B> objects, TaskOperation taskOperation, AddCallback<B> callback);

    protected abstract void markForDeletion(List<B> objects);

    protected void onIdle() {
    }

    protected void onDownloadStarted() {
    }

    protected void onDownloadPaused() {
    }

    public void prepare() {
    }

    /**
     * Stops every task.
     */
    public void exit() {
        stopAll();
    }

    /**
     * Every store goes through here; the callback, null for the updates below, is handed straight
     * to saveToPersistence and its result is dropped.
     */
    void updateTasks(List<B> objects, TaskOperation operation, AddCallback<B> callback) {
        saveToPersistence(objects, operation, callback);
    }

    private List<B> findTasks(List<String> ids) {
        // Order follows ids; unknown ids are skipped, a null list gives an empty result, and a
        // repeated id adds its item twice.
        List<B> found = new ArrayList<>();
        if (ids != null) {
            for (String id : ids) {
                B item = listManager.getByKey(id);
                if (item != null) {
                    found.add(item);
                }
            }
        }
        return found;
    }

    /**
     * Takes the tasks out of the queue and the list, marks them for deletion and stores the mark,
     * then deletes them from storage, with their files when removeFile is set. Only tasks whose
     * files were deleted leave storage; the others are dropped at the next load.
     */
    public boolean deleteTasks(List<String> ids, boolean removeFile) {
        List<B> objects = findTasks(ids);
        // The queue and the list drop the ids even when none matched a stored item; only after
        // that does an empty match return false.
        queueManager.removeTasksById(ids);
        listManager.removeByKeys(ids);
        if (objects.isEmpty()) {
            return false;
        }
        markForDeletion(objects);
        // The deletion mark is stored before any file is removed.
        updateTasks(objects, TaskOperation.UPDATE, null);
        if (removeFile) {
            deleteLocalFiles(objects, new DeleteCallbackImpl(this));
        } else {
            // Without removeFile the callback gets every item at once, as if all files had been
            // removed, so all of them leave storage now.
            new DeleteCallbackImpl(this).onDeleted(objects);
        }
        return true;
    }

    public void setMobileDownloadAllowed(boolean allowed) {
        this.mobileDownloadAllowed = allowed;
    }

    public boolean pauseAll() {
        return queueManager.pauseAll();
    }

    public boolean stopAll() {
        return queueManager.stopAll();
    }

    /**
     * Stops every task.
     */
    @Override
    public boolean stopAllTasks() {
        return stopAll();
    }

    /**
     * Adds the tasks to the list and, as waiting groups, to the queue, so a slot that frees later
     * starts them; stores them, and listeners hear of them once stored.
     */
    @Override
    public boolean addTasks(List<B> list) {
        listManager.addAll(list);
        List<TaskGroup<B>> groups = new ArrayList<>();
        for (B item : list) {
            // Each item is queued under its key with the status it has now.
            groups.add(new TaskGroup<B>(item.getKey(), item.getStatus()));
        }
        queueManager.addTasks(groups);
        // The list and the queue are already changed when this runs, so a false result from the
        // store does not undo them.
        return saveToPersistence(list, TaskOperation.CREATE, new AddCallbackImpl(this, list));
    }

    /**
     * Applies the action to the named tasks, stores them and tells the listeners (arg1 = action).
     */
    @Override
    public boolean applyTaskAction(List<String> ids, int action, Object arg) {
        List<B> objects = findTasks(ids);
        // Ids that match no item are skipped, so applyAction may get an empty list; the store and
        // message 7 still follow, and the result is applyAction's alone.
        boolean result = applyAction(objects, action, arg);
        updateTasks(objects, TaskOperation.UPDATE, null);
        // Message 7 carries the items in obj and the action in arg1 to DownloadHandler on the main
        // thread.
        Message msg = handler.obtainMessage(7);
        msg.obj = objects;
        msg.arg1 = action;
        handler.sendMessage(msg);
        return result;
    }

    /**
     * Empties the queue and the list.
     */
    @Override
    public void clear() {
        queueManager.reset();
        listManager.clear();
    }

    /**
     * Pauses one task; clearCache also stops its engine side.
     */
    @Override
    public boolean pauseTask(String id, boolean clearCache) {
        return queueManager.pauseTask(id, clearCache);
    }

    /**
     * Deletes the tasks, with their files when removeFile is set.
     */
    @Override
    public boolean removeTasks(List<String> ids, boolean removeFile) {
        return deleteTasks(ids, removeFile);
    }

    /**
     * A copy of the item list.
     */
    @Override
    public List<B> getTasks() {
        return listManager.copy();
    }

    /**
     * Whether a task is running.
     */
    @Override
    public boolean isRunning() {
        return queueManager.isWorking();
    }

    /**
     * Starts all tasks.
     */
    @Override
    public boolean startAllTasks() {
        return queueManager.startAllTasks();
    }

    /**
     * Pauses all running tasks.
     */
    @Override
    public boolean pauseAllTasks() {
        return pauseAll();
    }

    /**
     * Pauses all running tasks abnormally (no network, no storage).
     */
    @Override
    public boolean pauseAllAbnormally() {
        return queueManager.pauseAllAbnormally();
    }

    /**
     * Starts the named task, or queues it when two are running.
     */
    @Override
    public boolean startTask(String id) {
        return queueManager.startTask(id);
    }

    /**
     * The download center stops.
     */
    @Override
    public void pause() {
        // Stopping, not pausing: pause goes through exit to queueManager.stopAll.
        exit();
    }

    /**
     * The download center starts: the stored tasks are loaded once.
     */
    @Override
    public void resume() {
        if (!loading) {
            // Set before the load is started, so a resume arriving while it runs skips it.
            loading = true;
            loadFromPersistence(new LoadCallbackImpl(this, false));
        }
    }

    @Override
    public void setRetryCount(int retryCount) {
    }

    /**
     * Whether the queue starts the next waiting task when one ends.
     */
    @Override
    public void setAutoStartNext(boolean autoStartNext) {
        // Passed to the queue, which decides what happens when a task ends.
        queueManager.setAutoStart(autoStartNext);
    }

    @Override
    public void setMaxConcurrentTasks(int maxConcurrentTasks) {
    }

    @Override
    public void setAutoStart(boolean isAuto) {
        this.autoStart = isAuto;
    }

    @Override
    public void addListener(TaskListener<B> listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(TaskListener<B> listener) {
        listeners.remove(listener);
    }

    /**
     * Whether a slot is free in the queue.
     */
    @Override
    public boolean isQueueNotFull() {
        return queueManager.isQueueNotFull();
    }

    @Override
    public boolean isDownloading() {
        return queueManager.isWorking();
    }
}
