/*
 * Base for one unit of work. A subclass implements execute and sets what and obj. Later onSuccess
 * or onFailure hands a single result to the callback and then drops it, so any later report is
 * ignored.
 */
package com.lanveto.download.executor;

public abstract class Task {
    protected int what;
    protected Object obj;

    private TaskCallback callback;

    public Task(TaskCallback callback) {
        this.callback = callback;
    }

    protected abstract void execute();

    public void run() {
        execute();
    }

    public synchronized void onSuccess() {
        if (callback != null) {
            callback.onResult(what, obj);
            callback = null;
        }
    }

    public synchronized void onFailure() {
        if (callback != null) {
            callback.onResult(-1, null);
            callback = null;
        }
    }

}
