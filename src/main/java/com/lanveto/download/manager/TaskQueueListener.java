/*
 * Connects download item callbacks to the queue manager. Each event looks up the item's TaskGroup
 * by key and copies the item's status into the group's priority. It then forwards the event to
 * every non-null TaskListener in manager.listeners. After an error, pause or completion it may
 * call notifyTaskFinished so the manager can start the next task. On error without auto-next, the
 * group is moved from runningTasks back into waitingTasks.
 */
package com.lanveto.download.manager;

import com.lanveto.download.item.DownloadItem;
import com.lanveto.download.item.runner.DownloadListener;
import com.lanveto.download.task.TaskGroup;
import com.daldevik.helper.Logger;

class TaskQueueListener implements DownloadListener {

    /**
     * Shared manager; every callback reads its listeners, task lists or autoStart flag.
     */
    final TaskQueueManager<DownloadItem> manager;

    TaskQueueListener(TaskQueueManager manager){
        this.manager = manager;
    }

    /**
     * 任务开始
     *
     * @param item 下载项
     */
    @Override
    public void onStart(DownloadItem item) {
        // Group is null when no task matches the key, and the priority update is then skipped.
        TaskGroup group = manager.findTask(item.getKey());
        if (group != null) {
            group.setPriority(item.getStatus());
        }

        // 触发业务监听者
        for (TaskListener listener : manager.listeners) {
            if (listener != null) {
                listener.onTaskStart(item);
            }
        }
    }

    /**
     * 任务执行过程中的回调
     *
     * @param item
     * @param currentLen currentLen
     */
    @Override
    public void onDownloading(DownloadItem item, long currentLen) {
        TaskGroup group = manager.findTask(item.getKey());
        if (group != null) {
            group.setPriority(item.getStatus());
        }

        // With low storage no progress is reported: all tasks are paused and listeners get
        // onTaskError for this item.
        if (!item.isLowStorage()) {
            // 触发业务监听者
            for (TaskListener listener : manager.listeners) {
                if (listener != null) {
                    listener.onTaskProgress(item, currentLen);
                }
            }
        } else {
            manager.pauseAll();
            for (TaskListener listener : manager.listeners) {
                if (listener != null) {
                    listener.onTaskError(item);
                }
            }
        }
    }

    /**
     * 任务执行异常回调
     *
     * @param item
     * @param error error
     */
    @Override
    public void onError(DownloadItem item, String error, boolean isSyncFail) {
        TaskGroup group = manager.findTask(item.getKey());
        if (group != null) {
            group.setPriority(item.getStatus());
        }

        // Without auto-next the group is requeued: it is dropped from runningTasks with its queue
        // cleared, then offered to waitingTasks.
        if (manager.runningTasks != null && !item.isAutoNext()) {
            if (manager.runningTasks.contains(group)) {
                group.queue = null;
                manager.runningTasks.remove(group);
            }
            manager.waitingTasks.offer(group);
        }

        // 触发业务监听者
        for (TaskListener listener : manager.listeners) {
            if (listener != null) {
                listener.onTaskFailed(item, error);
            }
        }

        // 是否继续开启下一个
        if (item.isAutoNext()) {
            Logger.log("XConcurrentMgrImpl",
                    "Task error and auto Next Task!! downloadWay:" + item.getDownloadWay());
            manager.notifyTaskFinished(group, isSyncFail);
        } else {
            Logger.log("XConcurrentMgrImpl",
                    "Task error not auto Next Task!! downloadWay:" + item.getDownloadWay());
        }
    }

    /**
     * 执行暂停回调接口
     *
     * @param item
     */
    @Override
    public void onPause(DownloadItem item) {
        TaskGroup group = manager.findTask(item.getKey());
        if (group != null) {
            group.setPriority(item.getStatus());
        }
        // 触发业务监听者
        for (TaskListener listener : manager.listeners) {
            if (listener != null) {
                listener.onTaskStop(item);
            }
        }

        // 是否继续开启下一个
        if (item.isAutoNext() && manager.autoStart) {
            Logger.log("XConcurrentMgrImpl",
                    "Task pause and auto Next Task!! downloadWay:" + item.getDownloadWay());
            manager.notifyTaskFinished(group, true);
        }
    }

    @Override
    public void onPending(DownloadItem item) {

    }

    @Override
    public void onComplete(DownloadItem item) {
        Logger.log("XConcurrentMgrImpl", "XTaskListener->onComplete");

        TaskGroup group = manager.findTask(item.getKey());
        if (group != null) {
            group.setPriority(2);
        }

        // 触发业务监听者
        for (TaskListener listener : manager.listeners) {
            // Status is forced to 2, the same value given to the group above, before listeners
            // run. Because this sits inside the loop, it happens only when at least one listener
            // is registered.
            if (item.getStatus() != 2) {
                // 回调接口优先级判断
                item.setStatus(2);
            }
            if (listener != null) {
                listener.onTaskComplete(item);
            }
        }

        // 是否继续开启下一个
        if (group != null) {
            manager.notifyTaskFinished(group, false);
        }
    }
}
