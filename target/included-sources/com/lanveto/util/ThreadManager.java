package com.lanveto.util;

import android.os.Process;

import com.daldevik.helper.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shared pool of four worker threads for background jobs.
 */
public class ThreadManager {
    public static ThreadManager getInstance() {
        if (ThreadManagerHolder.instance == null) {
            synchronized (ThreadManager.class) {
                if (ThreadManagerHolder.instance == null)
                    ThreadManagerHolder.instance = new ThreadManager();
            }
        }
        return ThreadManagerHolder.instance;
    }

    /**
     * Changes only the calling thread. Pool threads are reused, so later jobs on that thread keep
     * the lowered priority.
     */
    public static void lowerThreadPriority() {
        if (Logger.isDebug) Logger.debug("threadManager", "lower thread priority " + Thread.currentThread().getName());
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    }

    private ExecutorService executor;

    ThreadManager() {
        executor = Executors.newFixedThreadPool(4);
    }

    /**
     * The Future from submit is dropped, so an exception thrown by the command is never reported.
     */
    public void execute(Runnable command) {
        executor.submit(command);
    }
}
