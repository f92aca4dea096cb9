/*
 * Runners call these on their task; BaseDownloadTask turns them into status changes and listener
 * calls.
 */
package com.lanveto.download.engine.base;

/**
 * What a download runner reports back to its task: progress, failure with an error code, and
 * completion.
 */
public interface DownloadCallback<T> {
    void updateProgress(long size);

    void fail(String errorCode, boolean isSyncFail);

    void complete();
}
