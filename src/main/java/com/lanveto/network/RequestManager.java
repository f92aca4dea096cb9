/*
 * Hands out three separate Volley queues from one eagerly created instance; each queue is built
 * with the application context the first time its getter runs.
 */
package com.lanveto.network;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.lanveto.util.AppGlobals;

/**
 * Holds the app's Volley request queues, each made on first use.
 */
public class RequestManager {
    private static final RequestManager instance = new RequestManager();
    private RequestQueue defaultQueue;
    private RequestQueue paramQueue;
    private RequestQueue altQueue;

    public static RequestManager getInstance() {
        return instance;
    }

    /**
     * Synchronized, so two threads calling at once cannot build two queues.
     */
    public synchronized RequestQueue getDefaultQueue() {
        if (defaultQueue == null) {
            // Volley.newRequestQueue also starts the queue, so the first call spins up its worker
            // threads.
            defaultQueue = Volley.newRequestQueue(AppGlobals.getAppContext());
        }
        return defaultQueue;
    }

    public synchronized RequestQueue getParamQueue() {
        if (paramQueue == null) {
            paramQueue = Volley.newRequestQueue(AppGlobals.getAppContext());
        }
        return paramQueue;
    }

    public synchronized RequestQueue getAltQueue() {
        if (altQueue == null) {
            altQueue = Volley.newRequestQueue(AppGlobals.getAppContext());
        }
        return altQueue;
    }
}
