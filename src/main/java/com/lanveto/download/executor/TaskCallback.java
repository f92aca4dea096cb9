/*
 * Receives a task's result: its what code and object, or -1 and null.
 */
package com.lanveto.download.executor;

public interface TaskCallback {
    void onResult(int what, Object obj);
}
