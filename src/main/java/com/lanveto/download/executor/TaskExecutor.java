/*
 * Runs submitted tasks one at a time, in submit order, on this thread, once the thread is started.
 * Each outcome is posted to a static Handler, which calls the task's onSuccess or onFailure on the
 * handler's thread. The queue is the only lock shared with callers.
 */
package com.lanveto.download.executor;

import android.os.Handler;
import android.os.Message;

import java.util.LinkedList;
import java.util.Queue;

public class TaskExecutor extends Thread {
    /**
     * The no-argument Handler binds to the looper of the thread that first loads this class.
     * Message 1 means success and 2 means failure, with the task as obj.
     */
    private static final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:// success
                    ((Task) msg.obj).onSuccess();
                    break;
                case 2:
                    ((Task) msg.obj).onFailure();
                    break;
                default:
                    break;
            }
        }
    };

    private Queue<Task> queue = new LinkedList<Task>();
    private boolean stopped = false;

    public void submit(Task task) {
        synchronized (queue) {
            queue.offer(task);
            queue.notify();
        }
    }

    @Override
    public void run() {
        try {
            while (!stopped) {
                Task task;
                synchronized (queue) {
                    if (queue.isEmpty()) {
                        // After waking, the loop checks stopped and the queue again, so a spurious
                        // wakeup takes no task.
                        queue.wait();
                        continue;
                    } else {
                        task = queue.poll();
                    }
                }
                // The task runs outside the lock, so submit is not blocked while it executes. A
                // task that throws reports a failure, and the thread goes on with the next one.
                try {
                    task.run();
                } catch (RuntimeException e) {
                    handler.obtainMessage(2, task).sendToTarget();
                    continue;
                }
                // 移除该任务待处理的失败消息
                handler.removeMessages(2, task);
                handler.obtainMessage(1, task).sendToTarget();
            }
        } catch (InterruptedException ex) {
            ex.printStackTrace();
        }
    }

}
