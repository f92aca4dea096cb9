package com.lanveto.download.dialog;

/**
 * A Runnable with an extra prepare step; nothing here enforces the call order.
 */
public interface DownloadRunnable extends Runnable {

    public void prepare();
}
