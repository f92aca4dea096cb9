/*
 * Sits between callers and a TaskManager engine: start, pause and delete requests become engine
 * calls by task key, and a missing engine turns most of them into no-ops. A Handler made in the
 * constructor takes message codes 1, 18 and 19 and routes them to the auto-start path or the
 * network-checked start path. Before starting, those paths read the network type, the
 * "setting_only_download_in_wifi" preference and the AppGlobals debug flag. They then either start
 * tasks at once or show a confirm dialog whose positive button starts them. The tasks list is
 * shared state that the status filters scan; subclasses fill and replace it.
 */
package com.lanveto.download.controller;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.lanveto.download.TaskListener;
import com.lanveto.download.TaskManager;
import com.lanveto.download.dialog.ConfirmDialog;
import com.lanveto.download.dialog.NetworkType;
import com.lanveto.download.dialog.NetworkUtil;
import com.lanveto.download.item.DownloadItem;
import com.lanveto.util.AppGlobals;
import com.lanveto.util.PreferenceStore;
import com.lanveto.utorrent.R;
import com.lanveto.utorrent.UTorrentApplication;
import com.daldevik.helper.Logger;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDownloadController<B extends DownloadItem> {
    protected Context context;
    /**
     * May be null until a subclass supplies it; while it is null, isRunning reports false and
     * isQueueAvailable reports true.
     */
    protected TaskManager<B> engine;
    protected Handler handler;
    protected TaskListener<B> engineListener;
    /**
     * Starts empty and is scanned by the getStatus() filters in autoStartTasks and
     * checkAndStartDownload.
     */
    protected List<B> tasks;

    /**
     * Runs only when the queue reports available, the network is on, and the network is Wi-Fi if
     * the Wi-Fi-only setting is on. Tasks come from this.tasks where getStatus() is 1 or 4. The
     * argument matters only in that it must be non-null.
     */
    private void autoStartTasks(List<B> autoStartableTasks) {
        Logger.info("IDownloadController", "#start autoStartDownloadTask#");
        if (isQueueAvailable()) {
            NetworkType type = NetworkUtil.getNetworkType(this.context);
            if (autoStartableTasks != null) {
                boolean restrictToWifi = PreferenceStore.getInstance().getBoolean("setting_only_download_in_wifi", false);
                // A missing engine or no network ends the attempt silently. On a non-Wi-Fi network
                // with the Wi-Fi-only setting on, for example mobile data, nothing starts and no
                // dialog is shown.
                if (this.engine == null || NetworkType.OFF == type || NetworkType.WIFI != type && restrictToWifi) {
                    return;
                }
                List<B> filteredTasks = new ArrayList();
                for (B downloadTask : this.tasks) {
                    if (downloadTask.getStatus() == 1 || downloadTask.getStatus() == 4) {
                        // Resetting the status to 0 also makes these tasks eligible for the
                        // null-task path of checkAndStartDownload, which message 19 uses, on a
                        // later call.
                        downloadTask.setStatus(0);
                        filteredTasks.add(downloadTask);
                    }
                }
                if (NetworkType.WIFI == type || !restrictToWifi) {
                    if (filteredTasks == null) {
                        this.engine.isRunning();
                    } else {
                        for (B task : filteredTasks) {
                            this.engine.startTask(task.getKey());
                        }
                    }
                }
            }
        }
        Logger.info("IDownloadController", "#start autoStartDownloadTask#");
    }

    public BaseDownloadController(Context context, TaskManager<B> engine) {
        this.context = context;
        this.engine = engine;
        this.tasks = new ArrayList();
        // Handler() binds to the Looper of the thread that runs this constructor, so construction
        // has to happen on a thread with a Looper, and every message below is handled on that
        // thread.
        this.handler = new Handler() {
            @Override
            @SuppressWarnings("unchecked")
            public void handleMessage(Message msg) {
                // Message codes: 1 carries either a List for auto start or a single task; 18
                // checks and starts one task; 19 runs the same check over every task whose
                // getStatus() is 0.
                switch (msg.what) {
                    case 1:
                        if (msg.obj instanceof List) {
                            autoStartTasks((List) msg.obj);
                            return;
                        } else {
                            // Any other obj is cast to B unchecked. A null obj reaches
                            // checkAndStartDownload as null and so selects every status-0 task.
                            startDownloadTask((B) msg.obj);
                            return;
                        }
                    case 18:
                        checkAndStartDownload((B) msg.obj, BaseDownloadController.this.context, false);
                        return;
                    case 19:
                        checkAndStartDownload(null, BaseDownloadController.this.context, false);
                        return;
                    default:
                        return;

                }
            }
        };
    }

    /**
     * This is the mirror of startAllDownloadTasks: it passes false to setAutoStartNext, and so to
     * engine.setAutoStartNext, before calling the engine.
     */
    public void pauseAll() {
        Logger.info("IDownloadController", "stopAllDownloadTask");
        setAutoStartNext(false);
        if (this.engine != null) {
            this.engine.stopAllTasks();
        }
    }

    protected void startDownloadTask(B task) {
        Logger.info("IDownloadController", "#start autoStartDownloadTask#");
        // When the queue is full, the task is neither started nor queued here; the call only logs.
        if (isQueueAvailable()) {
            Logger.info("IDownloadController", "queue is not full");
            checkAndStartDownload(task, this.context, false);
        }
        Logger.info("IDownloadController", "#start autoStartDownloadTask#");
    }

    /**
     * A null task means every task with getStatus() 0, and isBatch leaves that list empty. A
     * non-null task goes to startDownloadWithNetworkCheck.
     */
    public void checkAndStartDownload(final B task, final Context context, final boolean isBatch) {
        final NetworkType type = NetworkUtil.getNetworkType(context);
        if (task == null) {
            boolean restrictToWifi = PreferenceStore.getInstance().getBoolean("setting_only_download_in_wifi", false);
            // Unlike startDownloadWithNetworkCheck, the null-task path shows a toast when the
            // engine is missing or the network is off.
            if (this.engine == null || NetworkType.OFF == type) {
                Toast.makeText(context, R.string.bv, Toast.LENGTH_SHORT).show();
                return;
            }
            final List<B> autoStartTasks = new ArrayList();
            if (!isBatch) {
                for (B downloadTask : this.tasks) {
                    if (downloadTask.getStatus() == 0) {
                        autoStartTasks.add(downloadTask);
                        Logger.info("IDownloadController", "checkAndDownload--downloadObject:" + downloadTask.toString());
                    }
                }
            }
            // The dialog appears on a non-Wi-Fi network when the Wi-Fi-only setting is on or the
            // debug flag is set. The flag is cleared first, so on mobile data with the setting off
            // and the flag on, the first call asks and a second call starts directly.
            if (NetworkType.WIFI != type && (restrictToWifi || (!restrictToWifi && AppGlobals.isDebug()))) {
                AppGlobals.setDebug(false);
                // The dialog is attached to the application's current activity, so the application
                // context must be a UTorrentApplication. Tasks start only from the positive
                // button, and they come from the list collected before the dialog opened.
                ConfirmDialog.showConfirm(((UTorrentApplication) this.context.getApplicationContext()).getCurrentActivity(), context.getResources().getString(R.string.bu), context.getResources().getString(R.string.gk), context.getResources().getString(R.string.dc), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        if (autoStartTasks == null) {
                            BaseDownloadController.this.engine.isRunning();
                        } else {
                            for (B task : autoStartTasks) {
                                BaseDownloadController.this.engine.startTask(task.getKey());
                            }
                        }
                    }
                }, null, null, null);
            } else if (NetworkType.WIFI == type || (!restrictToWifi && !AppGlobals.isDebug())) {
                if (autoStartTasks == null) {
                    this.engine.isRunning();
                } else {
                    for (B autoStartTask : autoStartTasks) {
                        this.engine.startTask(autoStartTask.getKey());
                    }
                }
            }
        } else {
            startDownloadWithNetworkCheck(type, context, task);
        }
    }

    /**
     * A null task, or one with an empty name, calls engine.pauseAllTasks instead of acting on a
     * single task.
     */
    public void pauseDownloadTask(B task, boolean clearCache) {
        Logger.info("IDownloadController", "pauseDownloadTask(B task)");
        if (this.engine != null) {
            if (task == null || TextUtils.isEmpty(task.getKey())) {
                this.engine.pauseAllTasks();
            } else {
                this.engine.pauseTask(task.getKey(), clearCache);
            }
        }
    }

    protected void startDownloadWithNetworkCheck(NetworkType type, Context context, final B task) {
        boolean restrictToWifi = PreferenceStore.getInstance().getBoolean("setting_only_download_in_wifi", false);
        // A missing engine or an off network returns without any message to the user. Otherwise
        // the same dialog rule as in checkAndStartDownload applies to this one task.
        if (this.engine != null && NetworkType.OFF != type) {
            if (NetworkType.WIFI != type && (restrictToWifi || (!restrictToWifi && AppGlobals.isDebug()))) {
                AppGlobals.setDebug(false);
                ConfirmDialog.showConfirm(((UTorrentApplication) this.context.getApplicationContext()).getCurrentActivity(), context.getResources().getString(R.string.bu), context.getResources().getString(R.string.gk), context.getResources().getString(R.string.dc), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        // The task's key is read when the positive button is pressed, not when the
                        // dialog opens.
                        BaseDownloadController.this.engine.startTask(task.getKey());
                    }
                }, null, null, null);
            } else if (NetworkType.WIFI == type || (!restrictToWifi && !AppGlobals.isDebug())) {
                this.engine.startTask(task.getKey());

            }
        }
    }

    /**
     * The tasks argument must be non-null. Keys are gathered so that the engine gets one
     * removeTasks call for the whole batch; an empty list still produces a call with no keys.
     */
    public void deleteDownloadTasks(List<B> tasks, boolean removeFile) {
        Logger.info("IDownloadController", "deleteDownloadTask");
        if (this.engine != null) {
            List<String> taskNameList = new ArrayList();
            for (B task : tasks) {
                taskNameList.add(task.getKey());
            }
            this.engine.removeTasks(taskNameList, removeFile);
        }
    }

    public void setAutoStartNext(boolean autoStartNext) {
        if (this.engine != null) {
            this.engine.setAutoStartNext(autoStartNext);
        }
    }

    public void startAllDownloadTasks() {
        Logger.info("IDownloadController", "startAllDownloadTask");
        // Auto start of following tasks is turned on before the engine starts them all.
        setAutoStartNext(true);
        if (this.engine != null) {
            this.engine.startAllTasks();
        }
    }

    public void startTask(B task) {
        Logger.info("IDownloadController", "resumeDownloadTask : " + (this.engine != null));
        if (this.engine != null) {
            // The task must be non-null because its key is read directly; there is no pause-all
            // style fallback as in pauseDownloadTask.
            this.engine.startTask(task.getKey());
        }
    }

    public void pauseAbnormallyDownloadTask() {
        Logger.info("IDownloadController", "pauseAbnormallyDownloadTask");
        if (this.engine != null) {
            this.engine.pauseAllAbnormally();
        }
    }

    /**
     * A null task falls through to engine.pauseAllTasks in pauseDownloadTask.
     */
    public void pauseTask(B downloadObject) {
        pauseDownloadTask(downloadObject, true);
    }

    public boolean isRunning() {
        return this.engine != null ? this.engine.isDownloading() : false;
    }

    public boolean isQueueAvailable() {
        // Returns true when there is no engine, so autoStartTasks and startDownloadTask pass this
        // gate and then stop where the engine is checked.
        return this.engine != null ? this.engine.isQueueNotFull() : true;
    }
}
