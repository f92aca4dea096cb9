package com.lanveto.util.executor;

import android.os.Process;

import com.daldevik.helper.Logger;

import java.util.concurrent.ExecutorService;

/**
 * Base for pooled executors; the subclass supplies the pool.
 */
public abstract class AbstractThreadManager {
    public static void lowerThreadPriority() {
        if (Logger.isDebug) Logger.debug("threadManager", "lower thread priority " + Thread.currentThread().getName());
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
    }

    protected ExecutorService executor;

    /**
     * createExecutor runs before subclass field initializers, so an override must not read
     * subclass fields.
     */
    AbstractThreadManager() {
        executor = createExecutor();
    }

    protected abstract ExecutorService createExecutor();

    public void execute(Runnable command) {
        executor.submit(command);
    }
}
