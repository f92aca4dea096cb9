/*
 * Declares what a download queue manager offers: registering listeners, a sorter and a task
 * source; adding and removing groups; starting, pausing, resuming and stopping them; and asking
 * whether work is running or a slot is free.
 */
package com.lanveto.download.manager;

import com.lanveto.download.TaskRepositoryProvider;
import com.lanveto.download.item.Arbiter;
import com.lanveto.download.item.DownloadItem;
import com.lanveto.download.task.TaskGroup;

import java.util.List;

public interface TaskManager<B extends DownloadItem> {

    List<TaskGroup<B>> getCurrentTasks();

    void addListener(TaskListener<B> taskListener);

    void setSorter(Arbiter<TaskGroup<B>> sorter);

    void setTaskCreator(TaskRepositoryProvider<B> creator);

    void addTasks(List<TaskGroup<B>> groups);

    void setAutoStart(boolean autoStart);

    boolean pauseTask(String taskId, boolean clearCache);

    boolean startTask(String taskId);

    void removeTasksById(List<String> ids);

    boolean resumeAll();

    boolean pauseAllAbnormally();

    boolean pauseAll();

    void reset();

    boolean stopAll();

    boolean startAllTasks();

    boolean isWorking();

    boolean isQueueNotFull();
}
