package com.lanveto.download.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Threads for the download runners. A BT runner blocks its thread until the torrent ends, so the
 * pool grows as needed.
 */
public class DownloadExecutors {
    public static ExecutorService largePool = Executors.newCachedThreadPool();
}
