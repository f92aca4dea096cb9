package com.daldevik.view;

/**
 * Called only on a click while the Retry tip is showing.
 */
public interface RetryListener {
    void onRetry();
}
