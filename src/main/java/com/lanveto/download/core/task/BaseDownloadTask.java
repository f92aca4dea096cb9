/*
 * Drives one item through its download states. start and pause run the subclass hook first, and
 * they change the status and tell the listener only when the hook returns true; fail and complete
 * run onStop and then set the final status. The status lives on the item, so every state change
 * here is visible to whoever holds the item. The listener, if set, is told after the status is
 * written.
 */
package com.lanveto.download.core.task;

import com.lanveto.download.item.DownloadItem;
import com.lanveto.download.item.runner.DownloadListener;
import com.lanveto.download.item.runner.DownloadTask;
import com.lanveto.download.engine.base.DownloadCallback;

/**
 * Base of the per-item runners (HTTP and BT). The queue starts and pauses it; the runner it starts
 * reports back through updateProgress, fail and complete. The item's status code is the state:
 * 0 default, 1 downloading, 2 finished, 3 failed, 5 paused by the user, 6 paused abnormally.
 */
public abstract class BaseDownloadTask<B extends DownloadItem> implements DownloadTask<B>, DownloadCallback<B> {
    private final B task;
    private DownloadListener<B> listener;

    public BaseDownloadTask(B task, int status) {
        this.task = task;
        // Overwrites whatever status the item carried, so the caller's status replaces the item's
        // own.
        setStatus(status);
    }

    public B getTask() {
        return task;
    }

    @Override
    public B getItem() {
        return task;
    }

    @Override
    public void setListener(DownloadListener<B> listener) {
        this.listener = listener;
    }

    @Override
    public int getStatus() {
        return task.getStatus();
    }

    @Override
    public void setStatus(int status) {
        task.setStatus(status);
    }

    @Override
    public int start() {
        return start(-1);
    }

    /**
     * Returns 1 when the runner was started, 0 when the subclass refused (one already runs).
     */
    @Override
    public int start(int flag) {
        // A refused start changes nothing: no status change and no listener call.
        if (!onStart()) {
            return 0;
        }
        setStatus(1);
        if (listener != null) {
            listener.onStart(task);
        }
        return 1;
    }

    /**
     * Pauses with the given status code: 0 leaves the item waiting for a free slot, 6 marks an
     * abnormal pause. The engine side is stopped as well.
     */
    @Override
    public int pause(int status) {
        return pause(true, status);
    }

    /**
     * A pause by the user (status 5). Only clearCache stops the engine side.
     */
    @Override
    public int pause(boolean clearCache) {
        return pause(clearCache, 5);
    }

    private int pause(boolean clearCache, int status) {
        // Read before onPause and the status change, so the return tells whether the item had been
        // downloading: a running item gives 8, any other gives 10.
        boolean wasRunning = getStatus() == 1;
        if (!onPause(clearCache)) {
            // A refused pause leaves the status and the listener untouched and returns 0.
            return 0;
        }
        setStatus(status);
        if (listener != null) {
            listener.onPause(task);
        }
        return wasRunning ? 8 : 10;
    }

    @Override
    public void abort() {
        onAbort();
    }

    @Override
    public void updateProgress(long size) {
        if (listener != null) {
            listener.onDownloading(task, size);
        }
    }

    /**
     * The error code is kept in the item's displayName.
     */
    @Override
    public void fail(String errorCode, boolean isSyncFail) {
        // onStop's result is ignored; the status becomes 3 before the listener hears of the error.
        onStop();
        task.setErrorCode(errorCode);
        setStatus(3);
        if (listener != null) {
            listener.onError(task, errorCode, isSyncFail);
        }
    }

    @Override
    public void complete() {
        onStop();
        // Status 2 is set before the listener is told, as in fail.
        setStatus(2);
        if (listener != null) {
            listener.onComplete(task);
        }
    }

    protected abstract boolean onPause(boolean clearCache);

    protected abstract boolean onRename(String fileName, boolean newFile);

    protected abstract boolean onStart();

    protected abstract boolean onAbort();

    protected abstract boolean onStop();
}
