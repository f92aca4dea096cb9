package com.lanveto.util.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A four-thread pool like ThreadManager's, but a separate instance, so jobs here never share
 * threads with ThreadManager jobs.
 */
public class FixedThreadManager extends AbstractThreadManager {
    public static FixedThreadManager getInstance() {
        if (FixedThreadManagerHolder.instance == null) {
            synchronized (FixedThreadManager.class) {
                if (FixedThreadManagerHolder.instance == null)
                    FixedThreadManagerHolder.instance = new FixedThreadManager();
            }
        }
        return FixedThreadManagerHolder.instance;
    }

    @Override
    protected ExecutorService createExecutor() {
        return Executors.newFixedThreadPool(4);
    }
}
