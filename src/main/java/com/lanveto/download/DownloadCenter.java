/*
 * Keeps one task manager per download item class and ties their pause and resume to start() and
 * stop(). start() registers a single receiver for media mount and removal broadcasts and for
 * connectivity changes, resumes each registered manager, and queues storage setup on a background
 * thread. stop() unregisters that receiver, pauses every manager and then drops all registrations.
 * Managers must therefore be registered again after a stop before a later start can resume them.
 * Only start() and stop() are synchronized; registration and lookup are not.
 */
package com.lanveto.download;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.lanveto.download.item.DownloadItem;
import com.lanveto.download.storage.SelectionStoreHolder;
import com.lanveto.util.ThreadManager;
import com.daldevik.helper.Logger;

import java.util.HashMap;

public class DownloadCenter implements DownloadCenterApi {

    private boolean started;
    private DownloadCenterReceiver receiver;
    private Context context;

    /**
     * Keyed by item class; registering the same class again replaces the earlier manager.
     */
    HashMap<Class, TaskManager> managers = new HashMap<>();

    public DownloadCenter(Context context) {
        SelectionStoreHolder.getInstance().init(context);
        this.context = context;

    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends DownloadItem> TaskManager<T> getTaskManager(Class<T> taskClass) {
        return managers.get(taskClass);
    }

    @Override
    public synchronized void start() {
        // Repeated calls do nothing until stop() clears the flag.
        if (!started) {
            started = true;
            if (receiver == null) {
                receiver = new DownloadCenterReceiver(this, context);
            }
            IntentFilter mediaFilter = new IntentFilter();
            mediaFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
            mediaFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
            mediaFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
            mediaFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
            // Media broadcasts carry a file URI as their data, and a filter that names no data
            // scheme would not match them.
            mediaFilter.addDataScheme("file");

            IntentFilter networkFilter = new IntentFilter();
            networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

            // The same receiver object is registered under both filters, so one unregisterReceiver
            // call in stop() removes it for both.
            context.registerReceiver(receiver, mediaFilter);
            context.registerReceiver(receiver, networkFilter);

            for (TaskManager manager : managers.values()) {
                manager.resume();
            }
            ThreadManager.getInstance().execute(new DownloadInitTask(this));

        }
    }

    @Override
    public <T extends DownloadItem> boolean registerTaskManager(Class<T> taskClass, TaskManager<T> manager) {
        managers.put(taskClass, manager);
        return true;
    }

    @Override
    public synchronized void stop() {
        if (receiver != null) {
            Logger.info("DownloadCenter", "unregisterNetworkChangeReceiver!=null");
            context.unregisterReceiver(receiver);
            // start() makes and registers a new one, so a second stop() has none to unregister.
            receiver = null;
        }
        for (TaskManager manager : managers.values()) {
            if (manager != null) {
                manager.pause();
            }
        }
        // A new empty map rather than clear(), so after stop() getTaskManager returns null for
        // every class until managers are registered again.
        managers = new HashMap<>();
        started = false;
    }
}
