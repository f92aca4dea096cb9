package com.lanveto.download.executor;

import android.os.AsyncTask;

/**
 * An AsyncTask that subclasses may tell not to run its work.
 */
public abstract class BackgroundTask<P, Pr, R> extends AsyncTask<P, Pr, R> {

    public boolean shouldRun() {
        return true;
    }
}
