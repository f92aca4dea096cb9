/*
 * Owns one TaskExecutor created at construction and forwards start and submit to it, so callers
 * never touch the executor.
 */
package com.lanveto.download.storage;

import com.lanveto.download.executor.Task;
import com.lanveto.download.executor.TaskExecutor;

public class TaskManager{

    private TaskExecutor executor;

    public TaskManager(){
        executor = new TaskExecutor();
    }

    public void start() {
        this.executor.start();
    }

    public void submit(Task task) {
        this.executor.submit(task);
    }
}
