/*
 * Holds a group's name and priority, plus the TaskManager and queue it is bound to. Name and
 * priority come from the constructor; the manager is attached afterwards with setManager, and
 * queue is a public field assigned from outside. The explicit import makes DownloadTask here the
 * generic type from item.runner, which shadows the class of the same name in this package.
 */
package com.lanveto.download.task;

import com.lanveto.download.item.DownloadItem;
import com.lanveto.download.manager.TaskManager;
import com.lanveto.download.item.runner.DownloadTask;

public class TaskGroup<B extends DownloadItem> {
    private String name;
    private int priority;
    private TaskManager<B> manager;

    public DownloadTask<B> queue;

    public TaskGroup(String name, int priority) {
        this.priority = priority;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setManager(TaskManager<B> manager) {
        this.manager = manager;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }
}
