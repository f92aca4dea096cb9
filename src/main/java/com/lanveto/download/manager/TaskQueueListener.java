package com.lanveto.download.manager;

import com.lanveto.download.d.DownloadItem;
import com.lanveto.download.d.b.DownloadListener;
import com.lanveto.download.task.TaskGroup;
import com.daldevik.helper.Logger;

/**
 * Forwards download events to the manager's queues and to its registered TaskListeners, skipping
 * null listeners.
 */
class TaskQueueListener implements DownloadListener {

    final TaskQueueManager<DownloadItem> manager;

    TaskQueueListener(TaskQueueManager manager){
        this.manager = manager;
    }

    /**
     * 任务开始
     *
     * @param dItem 下载项
     */
    @Override
    public void onStart(DownloadItem dItem) {
        // The item's priority is copied onto its group only while the manager still tracks that
        // id.
        TaskGroup group = manager.findTask(dItem.getKey());
        if (group != null) {
            group.setPriority(dItem.getStatus());
        }

        // 触发业务监听者
        for (TaskListener listener : manager.listeners) {
            if (listener != null) {
                listener.onTaskStart(dItem);
            }
        }
    }

    /**
     * 任务执行过程中的回调
     *
     * @param dItem
     * @param currentLen currentLen
     */
    @Override
    public void onDownloading(DownloadItem dItem, long currentLen) {
        TaskGroup root = manager.findTask(dItem.getKey());
        if (root != null) {
            root.setPriority(dItem.getStatus());
        }

        // When the item asks to pause everything, all tasks are paused and listeners get
        // onDiskFull instead of progress.
        if (!dItem.isLowStorage()) {
            // 触发业务监听者
            for (TaskListener listener : manager.listeners) {
                if (listener != null) {
                    listener.onTaskProgress(dItem, currentLen);
                }
            }
        } else {
            manager.pauseAll();
            for (TaskListener listener : manager.listeners) {
                if (listener != null) {
                    listener.onTaskError(dItem);
                }
            }
        }
    }

    /**
     * 任务执行异常回调
     *
     * @param dItem
     * @param error error
     */
    @Override
    public void onError(DownloadItem dItem, String error, boolean isSyncFail) {
        TaskGroup group = manager.findTask(dItem.getKey());
        if (group != null) {
            group.setPriority(dItem.getStatus());
        }

        // Without auto-next, the group leaves the running set and is queued as waiting, so it can
        // be started again later.
        if (manager.runningTasks != null && !dItem.isAutoNext()) {
            if (manager.runningTasks.contains(group)) {
                group.queue = null;
                manager.runningTasks.remove(group);
            }
            manager.waitingTasks.offer(group);
        }

        // 触发业务监听者
        for (TaskListener listener : manager.listeners) {
            if (listener != null) {
                listener.onTaskFailed(dItem, error);
            }
        }

        // 是否继续开启下一个
        if (dItem.isAutoNext()) {
            Logger.log("XConcurrentMgrImpl",
                    "Task error and auto Next Task!! downloadWay:" + dItem.getDownloadWay());
            // Auto-next releases the group's slot so the manager can start the next task.
            manager.notifyTaskFinished(group, isSyncFail);
        } else {
            Logger.log("XConcurrentMgrImpl",
                    "Task error not auto Next Task!! downloadWay:" + dItem.getDownloadWay());
        }
    }

    /**
     * 执行暂停回调接口
     *
     * @param dItem
     */
    @Override
    public void onPause(DownloadItem dItem) {
        TaskGroup group = manager.findTask(dItem.getKey());
        if (group != null) {
            group.setPriority(dItem.getStatus());
        }
        // 触发业务监听者
        for (TaskListener listener : manager.listeners) {
            if (listener != null) {
                listener.onTaskStop(dItem);
            }
        }

        // 是否继续开启下一个
        if (dItem.isAutoNext() && manager.autoStart) {
            Logger.log("XConcurrentMgrImpl",
                    "Task pause and auto Next Task!! downloadWay:" + dItem.getDownloadWay());
            manager.notifyTaskFinished(group, true);
        }
    }

    /**
     * Pending triggers no queue change and no listener callback.
     */
    @Override
    public void onPending(DownloadItem dItem) {

    }

    @Override
    public void onComplete(DownloadItem dItem) {
        Logger.log("XConcurrentMgrImpl", "XTaskListener->onComplete");

        TaskGroup group = manager.findTask(dItem.getKey());
        if (group != null) {
            // Completion always sets the group priority to 2, whatever the item's priority was.
            group.setPriority(2);
        }

        // 触发业务监听者
        for (TaskListener listener : manager.listeners) {
            if (dItem.getStatus() != 2) {
                // 回调接口优先级判断
                dItem.setStatus(2);
            }
            if (listener != null) {
                listener.onTaskComplete(dItem);
            }
        }

        // 是否继续开启下一个
        if (group != null) {
            manager.notifyTaskFinished(group, false);
        }
    }
}
