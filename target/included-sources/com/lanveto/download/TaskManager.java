package com.lanveto.download;

import com.lanveto.download.d.DownloadItem;

import java.util.List;

/**
 * Controls one queue of download items. Single tasks and lists of tasks are addressed by their
 * string ids.
 */
public interface TaskManager<B extends DownloadItem> {

    boolean isEmpty();

    boolean addTasks(List<B> list);

    /**
     * Starts the tasks whose ids are given. The meaning of flag and flag2 is left to the
     * implementation.
     */
    boolean startTasks(List<String> list, int flag, Object flag2);

    void clear();

    boolean setTaskPaused(String id, boolean pause);

    boolean setTasksPaused(List<String> id, boolean pause);

    List<B> getTasks();

    boolean isRunning();

    boolean isPaused();

    boolean isCompleted();

    boolean hasError();

    boolean hasTask(String id);

    void pause();

    void resume();

    void setRetryCount(int retryCount);

    void setWifiOnly(boolean wifionly);

    void setMaxConcurrentTasks(int maxConcurrentTasks);

    void setAutoStart(boolean isAuto);

    void addListener(TaskListener<B> listener);

    void removeListener(TaskListener<B> listener);

    boolean isPrepared();

    boolean isDownloading();
}
