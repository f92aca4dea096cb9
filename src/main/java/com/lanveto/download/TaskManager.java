package com.lanveto.download;

import com.lanveto.download.item.DownloadItem;

import java.util.List;

/**
 * Controls one queue of download items. Single tasks and lists of tasks are addressed by their
 * string ids.
 */
public interface TaskManager<B extends DownloadItem> {

    boolean stopAllTasks();

    boolean addTasks(List<B> list);

    /**
     * Applies an action to the tasks whose ids are given. The meaning of action and arg is left to
     * the implementation.
     */
    boolean applyTaskAction(List<String> ids, int action, Object arg);

    void clear();

    boolean pauseTask(String id, boolean clearCache);

    boolean removeTasks(List<String> ids, boolean removeFile);

    List<B> getTasks();

    boolean isRunning();

    boolean startAllTasks();

    boolean pauseAllTasks();

    boolean pauseAllAbnormally();

    boolean startTask(String id);

    void pause();

    void resume();

    void setRetryCount(int retryCount);

    void setAutoStartNext(boolean autoStartNext);

    void setMaxConcurrentTasks(int maxConcurrentTasks);

    void setAutoStart(boolean isAuto);

    void addListener(TaskListener<B> listener);

    void removeListener(TaskListener<B> listener);

    boolean isQueueNotFull();

    boolean isDownloading();
}
