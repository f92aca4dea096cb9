package com.lanveto.download.retry;

/**
 * Marker type that sets retry tasks apart from plain Runnables.
 */
public interface RetryableRunnable extends Runnable {
}
