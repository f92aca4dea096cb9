/*
 * Gives the app one shared database operator, created lazily by init and read through static
 * fields.
 */
package com.lanveto.download.storage;

import android.content.Context;

/**
 * Holds the one DownloadRecordOperator (download.db). recordOperator and instance are the same
 * object; both are null until init.
 */
public class SelectionStoreHolder {
    private static final SelectionStoreHolder holder = new SelectionStoreHolder();
    public static DownloadRecordOperator recordOperator;
    public static DownloadRecordOperator instance;

    public static SelectionStoreHolder getInstance() {
        return holder;
    }

    /**
     * Only the first call opens the database.
     */
    public synchronized void init(Context context) {
        // The null check runs under the holder's lock, so concurrent calls create one operator.
        if (recordOperator == null) {
            // The application context is stored, so the operator does not keep the caller's
            // activity alive.
            recordOperator = new DownloadRecordOperator(context.getApplicationContext());
            instance = recordOperator;
        }
    }
}
