/*
 * Connects a DownloadTask store to the shared BaseDownloader machinery for video downloads. The
 * constructor sets up a queue manager that orders groups by last active time and creates tasks
 * through TaskCreator, registers for preference changes, and installs a list manager keyed by task
 * key. Loading, adding, deleting and updating records are each submitted to the injected
 * TaskManager, whose callbacks run once the storage work is done. On load, stored states become
 * numeric statuses, and tasks flagged by markForDeletion are removed and deleted. Changing the
 * wifi-only preference toggles mobile downloading and can pause everything.
 */
package com.lanveto.download.manager2;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.lanveto.download.AddCallback;
import com.lanveto.download.BaseDownloader;
import com.lanveto.download.DeleteCallback;
import com.lanveto.download.DownloadManager2;
import com.lanveto.download.LoadCallback;
import com.lanveto.download.TaskOperation;
import com.lanveto.download.item.Arbiter;
import com.lanveto.download.item.list.BaseListManager;
import com.lanveto.download.manager.TaskQueueManager;
import com.lanveto.download.storage.AddListTask;
import com.lanveto.download.storage.LoadTask;
import com.lanveto.download.storage.DeleteListTask;
import com.lanveto.download.storage.TaskManager;
import com.lanveto.download.storage.UpdateListTask;
import com.lanveto.download.executor.TaskCallback;
import com.lanveto.download.dialog.DownloadUtil;
import com.lanveto.download.dialog.NetworkType;
import com.lanveto.download.dialog.NetworkUtil;
import com.lanveto.download.dialog.StringUtil;
import com.lanveto.download.task.DownloadTask;
import com.lanveto.download.task.TaskGroup;
import com.lanveto.util.PreferenceStore;
import com.daldevik.helper.Logger;

import java.util.ArrayList;
import java.util.List;

public class VideoDownloader extends BaseDownloader<DownloadTask> implements SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Receives every storage task submitted here, and TaskCreator passes it to each HTTP and BT
     * download it builds.
     */
    TaskManager executor;


    public VideoDownloader(Context context, TaskManager taskManager) {
        super(new TaskQueueManager<DownloadTask>());
        // Returns 1 when first's lastActiveTime is at least second's and -1 otherwise, and never
        // 0; the third group is ignored. For example, times 500 and 300 give 200, which is not
        // negative, so 1; equal times also give 1. listManager is read when the sorter runs, and
        // it is only assigned further down this constructor.
        queueManager.setSorter(new Arbiter<TaskGroup<DownloadTask>>() {
            @Override
            public int pick(TaskGroup<DownloadTask> first, TaskGroup<DownloadTask> second, TaskGroup<DownloadTask> third) {
                return ((listManager.getByKey(first.getName())).lastActiveTime - ((listManager.getByKey(second.getName())).lastActiveTime))>=0 ? 1 : (-1);
            }
        });
        this.context = context;
        this.executor = taskManager;
        // TaskCreator reads listManager and executor only when its methods are called, so it can
        // be given this before listManager is assigned.
        queueManager.setTaskCreator(new TaskCreator(this));
        // Registering this makes onSharedPreferenceChanged run on every change to the app's
        // preferences.
        PreferenceStore.getInstance().getPreferences().registerOnSharedPreferenceChangeListener(this);
        listManager = new BaseListManager() {
            @Override
            public String keyOf(Object obj) {
                // The cast means any object other than a DownloadTask throws ClassCastException
                // here.
                return keyOfTask((DownloadTask) obj);
            }

            public String keyOfTask(DownloadTask task) {
                return task.getKey();
            }
        };
    }

    @Override
    protected void loadFromPersistence(final LoadCallback<DownloadTask> callback) {
        TaskCallback persistCallback = new TaskCallback() {
            @Override
            public void onResult(int what, Object obj) {
                // The load task's result object is treated as the list of stored tasks.
                List<DownloadTask> loaded = (ArrayList<DownloadTask>) obj;
                if (!StringUtil.isEmptyList(loaded)) {
                    List<DownloadTask> toDelete = new ArrayList<>();
                    for (DownloadTask task : loaded) {
                        // displayName is reset to an empty string on each loaded task.
                        task.displayName = "";
                        // Turns the stored state into the numeric status: DEFAULT and STARTING
                        // both become 0, and a state not listed here keeps whatever status the
                        // task already had.
                        switch (task.state) {
                            case WAITING:
                                task.setStatus(-1);
                                break;
                            case PAUSING:
                                task.setStatus(5);
                                break;
                            case DEFAULT:
                            case STARTING:
                                task.setStatus(0);
                                break;
                            case DOWNLOADING:
                                task.setStatus(1);
                                break;
                            case FINISHED:
                                task.setStatus(2);
                                break;
                            case FAILED:
                                task.setStatus(3);
                                break;

                        }
                        // tasks marked for deletion are dropped on load
                        if (task.sourceType == 1){
                            toDelete.add(task);
                        }
                    }

                    // removeAll returns true only when at least one flagged task was in the list,
                    // so deleteTasks runs only when there is something to delete, using the
                    // removed tasks' keys.
                    if (loaded.removeAll(toDelete)) {
                        List<String> names = new ArrayList<>();
                        for (DownloadTask task : toDelete) {
                            names.add(task.getKey());
                        }
                        deleteTasks(names, true);
                        Logger.info("VideoDownloader", "to del needDel=1 record succ！delete task total：" + toDelete.size());
                    }

                    // The caller receives the list with flagged tasks already removed; a null or
                    // empty stored list leads to onLoadDone instead, and a null callback drops the
                    // result.
                    if (callback != null){
                        callback.onLoaded(loaded);
                        Logger.info("VideoDownloader", "loadFromPersistence 加载下载对象的个数：" + loaded.size());
                    }

                } else {
                    if (callback != null){
                        callback.onLoadDone();
                        Logger.info("VideoDownloader", "loadFromPersistence loadData is null");
                    }
                }
            }
        };
        // Loading is asynchronous: this method returns before the callback runs.
        this.executor.submit(new LoadTask(persistCallback));
    }


    @Override
    protected boolean applyAction(List<DownloadTask> objects, int type, Object obj) {
        // Returns false in every case, both for type 17 and for unknown types.
        switch (type) {
            // set the downloaded size from a percentage
            case 17:
                for (DownloadTask task : objects) {
                    // obj is taken as a whole percentage; the multiplication comes before the
                    // division, so 40 percent of a totalSize of 2000 gives 2000 * 40 / 100 = 800
                    // rather than truncating 40 / 100 to 0 first.
                    task.updateProgress(task.totalSize * (int) obj / 100);
                }
                break;
            default:
                return false;
        }
        return false;
    }

    @Override
    protected boolean deleteLocalFiles(List<DownloadTask> objects, final DeleteCallback<DownloadTask> callback) {


        // Any exception from deleting files or from the callback is printed and swallowed, and
        // true is returned either way; the callback receives only the list DownloadUtil returns.
        try {
            Logger.error("BaseDownloader", "deleteLocalFile   delete now");
            List<DownloadTask> successFiles = DownloadUtil.deleteLocalFiles(objects);
            if (callback != null)
                callback.onDeleted(successFiles);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    @Override
    protected boolean saveToPersistence(final List<DownloadTask> objects, TaskOperation taskOperation, final AddCallback<DownloadTask> callback) {
        // For a null or empty list nothing is submitted and false is returned.
        if (objects == null || objects.size() == 0)
            return false;
        boolean dispatched = true;
        TaskCallback addCallback;
        TaskCallback persistCallback;
        switch (taskOperation) {
            case CREATE:
                addCallback = new TaskCallback() {
                    @Override
                    public void onResult(int what, Object obj) {
                        // onAdded runs only when the add task reports a result other than -1; on
                        // -1 the caller's callback is never called. The per-task log lines appear
                        // only when Logger.enabled is set.
                        if (what != -1) {
                            callback.onAdded(objects);
                            Logger.info("VideoDownloader", "saveToPersistence>>> success!");
                            if(Logger.enabled){
                                for (DownloadTask toSave:objects){
                                    Logger.info("VideoDownloader", "name:" + toSave.fileName + ";status:" + toSave.getStatus());
                                }
                            }
                        }
                    }
                };
                this.executor.submit(new AddListTask(addCallback, objects));
                break;
            case DELETE:
                // Deletes and updates are submitted with no callback, so a true return only means
                // the work was submitted, not that it succeeded.
                persistCallback = null;
                this.executor.submit(new DeleteListTask(objects, persistCallback));
                break;
            case UPDATE:
                persistCallback = null;
                this.executor.submit(new UpdateListTask(objects, persistCallback));
                break;
            default:
                // Any other operation submits nothing and returns false.
                dispatched = false;
        }
        return dispatched;
    }


    /**
     * Called with 1 when a download starts and 2 when downloads pause; its body is empty, so these
     * calls do nothing here.
     */
    protected void notifyStateChanged(int changed) {
    }

    /**
     * Marks the given tasks for deletion.
     *
     * @param objects
     */
    @Override
    protected void markForDeletion(List<DownloadTask> objects) {
        for (DownloadTask obj : objects) {
            // The same value 1 is tested in loadFromPersistence, which drops and deletes these
            // tasks at the next load; both places must change together.
            obj.sourceType = 1;
        }
    }

    @Override
    protected void onIdle() {
        super.onIdle();
    }

    @Override
    protected void onDownloadStarted() {
        super.onDownloadStarted();
        notifyStateChanged(1);
    }

    @Override
    protected void onDownloadPaused() {
        super.onDownloadPaused();
        notifyStateChanged(2);
    }

    @Override
    public void prepare() {

    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // TextUtils.equals accepts a null key, so unrelated or cleared keys simply fall through.
        if (TextUtils.equals(key, "setting_only_download_in_wifi")) {
            boolean onlyWifi = PreferenceStore.getInstance().getBoolean("setting_only_download_in_wifi", false);
            NetworkType netType = NetworkUtil.getNetworkType(DownloadManager2.getInstance().getContext());


            // When the network is off or on wifi, the change is not applied here at all, so mobile
            // permission and pausing are only updated while on some other network type.
            if (NetworkType.OFF == netType || NetworkType.WIFI == netType) {
                return;
            }

            // Turning wifi-only on forbids mobile downloads and pauses all; turning it off allows
            // them but does not resume anything.
            this.setMobileDownloadAllowed(!onlyWifi);

            if (onlyWifi) {
                this.pauseAll();
            }
        }
    }

    @Override
    public void exit() {
        Logger.info("VideoDownloader", "VideoDownloader exit");
        stopAll();
    }
}
