/*
 * Lets the queue handle any runner alike: it sets a listener, starts or pauses the runner with
 * status codes, and reads the result codes. BaseDownloadTask implements it.
 */
package com.lanveto.download.item.runner;

import com.lanveto.download.item.DownloadItem;

/**
 * The runner side of one queued item, as TaskQueueManager drives it. start returns 1 when the
 * item was started; pause returns 8 or 10 when it was paused. The status is the item's status
 * code (DownloadItem.getStatus()).
 */
public interface DownloadTask<B extends DownloadItem> {
    void setListener(DownloadListener<B> listener);

    B getItem();

    int start();

    int start(int flag);

    /**
     * The argument is the status the item takes.
     */
    int pause(int status);

    int pause(boolean clearCache);

    void abort();

    int getStatus();

    void setStatus(int status);
}
