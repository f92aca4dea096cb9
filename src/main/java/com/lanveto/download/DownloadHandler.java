/*
 * Runs on the given looper and turns each numbered message into calls on every registered listener
 * of the downloader, so the listener calls made here happen one message at a time on that looper's
 * thread. For the per-task codes 10, 11, 13, 15 and 16 it wraps the single DownloadItem in a
 * one-item list and saves it through updateTasks with UPDATE before any listener sees it. Codes 35
 * and 36 also save first: they rewrite statuses across the whole loaded list. The other codes only
 * forward msg.obj or msg.arg1. TaskEventSender, LoadCallbackImpl, AddCallbackImpl and
 * DeleteCallbackImpl post into it.
 */
package com.lanveto.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.lanveto.download.item.DownloadItem;
import com.daldevik.helper.Logger;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 任务更新的handler
 */
class DownloadHandler extends Handler {

    /**
     * Gives access to the listeners, the loaded item list in listManager and updateTasks.
     */
    final BaseDownloader downloader;

    public DownloadHandler(BaseDownloader downloader, Looper looper) {
        super(looper);
        this.downloader = downloader;
    }

    @Override
    public void handleMessage(Message msg) {

        // Each case reads msg.obj as the type its sender put there: a List for 1, 5, 6 and 7, and
        // a single DownloadItem for 10, 11, 13, 15, 16 and 37. The remaining codes ignore obj. A
        // non-null obj of the wrong type fails here with ClassCastException.
        switch (msg.what) {

            // Code 1 comes from LoadCallbackImpl after a load, so the list holds the TaskGroup
            // objects built there, not DownloadItems.
            case 1: {
                Logger.info("BaseDownloader", ">>>onLoad");
                for (Iterator<TaskListener> i = downloader.listeners.iterator(); i.hasNext(); ) {
                    final TaskListener l = i.next();
                    l.onLoad((List) msg.obj);
                }
            }
            break;

            // Code 5 comes from AddCallbackImpl and is only forwarded, with no save, unlike the
            // per-task codes below.
            case 5: {

                for (Iterator<TaskListener> i = downloader.listeners.iterator(); i.hasNext(); ) {
                    final TaskListener l = i.next();
                    l.onAdd((List) msg.obj);
                    Logger.info("BaseDownloader", ">>>onAdd");
                }
            }
            break;

            // Code 10 comes from TaskEventSender.onTaskStart, normally with a cloned item, so the
            // state saved and shown is a snapshot taken when the start was reported.
            case 10: {
                //save
                DownloadItem task = (DownloadItem) msg.obj;
                List list = new ArrayList<DownloadItem>();
                list.add(task);
                downloader.updateTasks(list, TaskOperation.UPDATE, null);

                for (Iterator<TaskListener> i = downloader.listeners.iterator(); i.hasNext(); ) {
                    final TaskListener l = i.next();
                    l.onStart(task);
                    Logger.info("BaseDownloader", ">>>onStart");
                }
            }
            break;

            // Code 11 comes from onTaskStop and keeps the same save-then-notify order as code 10.
            case 11: {
                DownloadItem task = (DownloadItem) msg.obj;
                List list = new ArrayList<DownloadItem>();
                list.add(task);
                downloader.updateTasks(list, TaskOperation.UPDATE, null);

                for (Iterator<TaskListener> i = downloader.listeners.iterator(); i.hasNext(); ) {
                    final TaskListener l = i.next();
                    l.onPause(task);
                    Logger.info("BaseDownloader", ">>>onPause");
                }
            }
            break;

            // Code 15 comes from onTaskComplete. Example: a clone arriving with status 1 is logged
            // as not done, set to 2 and saved with 2, and each listener's onComplete call and log
            // line report status 2.
            case 15: {
                DownloadItem task = (DownloadItem) msg.obj;
                List list = new ArrayList<DownloadItem>();
                list.add(task);
                // A completed task is forced to getStatus() 2 before saving, so storage and
                // listeners both see 2 whatever value it arrived with.
                if(task.getStatus() != 2){
                    Logger.info("BaseDownloader", "###onComplete() task Status is not done!");
                    task.setStatus(2);
                }
                downloader.updateTasks(list, TaskOperation.UPDATE, null);

                for (Iterator<TaskListener> i = downloader.listeners.iterator(); i.hasNext(); ) {
                    final TaskListener l = i.next();
                    l.onComplete(task);
                    Logger.info("BaseDownloader", "d>>>onComplete and taskId:" + task.getKey() + " and status:" + task.getStatus());
                }
            }
            break;

            // Code 16 comes from onTaskFailed and is saved and forwarded like code 10; the error
            // code given to onTaskFailed is only logged there and never reaches these listeners.
            case 16: {

                DownloadItem task = (DownloadItem) msg.obj;
                List list = new ArrayList<DownloadItem>();
                list.add(task);
                downloader.updateTasks(list, TaskOperation.UPDATE, null);

                for (Iterator<TaskListener> i = downloader.listeners.iterator(); i.hasNext(); ) {
                    final TaskListener l = i.next();
                    l.onError(task);
                    Logger.info("BaseDownloader", ">>>onError");

                }
            }
            break;

            // Code 7 hands msg.arg1 to onUpdate as its second argument and saves nothing.
            case 7: {
                for (Iterator<TaskListener> i = downloader.listeners.iterator(); i.hasNext(); ) {
                    final TaskListener l = i.next();
                    l.onUpdate((List) msg.obj, msg.arg1);
                    Logger.info("BaseDownloader", ">>>onUpdate");
                }
            }
            break;

            // Code 6 comes from DeleteCallbackImpl, which has already requested the DELETE update.
            case 6: {
                for (Iterator<TaskListener> i = downloader.listeners.iterator(); i.hasNext(); ) {
                    final TaskListener l = i.next();
                    l.onDelete((List) msg.obj);
                    Logger.info("BaseDownloader", ">>>onDelete");
                }
            }
            break;

            // Code 36 is posted by TaskEventSender.onStopped.
            case 36: {

                // Every loaded item whose getStatus() is neither 2 nor 3 gets setStatus(5). Null
                // entries are skipped. The whole list is then persisted before any onPauseAll
                // call.
                int size = downloader.listManager.size();
                DownloadItem item = null;
                for (int i = 0; i < size; i++) {
                    item = (DownloadItem) downloader.listManager.get(i);
                    // Example: loaded statuses 1, 4, 2, 3 and a null entry become 5, 5, 2, 3 and
                    // null.
                    if (item != null && (item.getStatus() != 2 && item.getStatus() != 3)) {
                        item.setStatus(5);
                    }
                }
                // Saves every loaded item in one call, whether or not its status changed.
                downloader.updateTasks(downloader.listManager.getItems(), TaskOperation.UPDATE, null);

                for (Iterator<TaskListener> i = downloader.listeners.iterator(); i.hasNext(); ) {
                    final TaskListener l = i.next();
                    l.onPauseAll();
                    Logger.info("BaseDownloader", ">>>onPauseAll");
                }
            }
            break;

            // Code 20 comes from onQueueEmpty, which removes any still-queued 20 before posting,
            // so a burst of these reaches listeners once.
            case 20: {
                for (Iterator<TaskListener> i = downloader.listeners.iterator(); i.hasNext(); ) {
                    final TaskListener l = i.next();
                    l.onFinishAll();
                    Logger.info("BaseDownloader", ">>>onFinishAll");
                }
            }
            break;

            // Code 35 is posted by TaskEventSender.onStarted.
            case 35: {

                // Same pattern as code 36: items that are neither 2 nor 1 are reset with
                // setStatus(0), and the list is saved before onPrepare.
                int size = downloader.listManager.size();
                DownloadItem item = null;
                for (int i = 0; i < size; i++) {
                    item = (DownloadItem) downloader.listManager.get(i);
                    // Example: loaded statuses 1, 2, 3, 5 become 1, 2, 0, 0.
                    if (item != null && (item.getStatus() != 2 && item.getStatus() != 1)) {
                        item.setStatus(0);
                    }
                }
                downloader.updateTasks(downloader.listManager.getItems(), TaskOperation.UPDATE, null);

                for (Iterator<TaskListener> i = downloader.listeners.iterator(); i.hasNext(); ) {
                    final TaskListener l = i.next();
                    l.onPrepare();
                    Logger.info("BaseDownloader", " >>>onPrepare");
                }

            }
            break;

            case 33: {

                for (Iterator<TaskListener> i = downloader.listeners.iterator(); i.hasNext(); ) {
                    final TaskListener l = i.next();
                    l.onMountedSdCard();
                    Logger.info("BaseDownloader", " >>>onMountedSdCard");
                }

            }
            break;

            case 34: {
                for (Iterator<TaskListener> i = downloader.listeners.iterator(); i.hasNext(); ) {
                    final TaskListener l = i.next();
                    // arg1 is read as a flag: 0 gives false, and any other value gives true.
                    l.onUnmountedSdCard(msg.arg1 != 0);
                    Logger.info("BaseDownloader", " >>>onUnmountedSdCard");
                }

            }
            break;

            case 30: {

                for (Iterator<TaskListener> i = downloader.listeners.iterator(); i.hasNext(); ) {
                    final TaskListener l = i.next();
                    l.onNoNetwork();
                    Logger.info("BaseDownloader", " >>>onNoNetwork");

                }
            }
            break;

            case 32: {

                for (Iterator<TaskListener> i = downloader.listeners.iterator(); i.hasNext(); ) {
                    final TaskListener l = i.next();
                    l.onNetworkWifi();
                    Logger.info("BaseDownloader", " >>>onNetworkWifi");
                }
            }
            break;

            case 31: {

                for (Iterator<TaskListener> i = downloader.listeners.iterator(); i.hasNext(); ) {
                    final TaskListener l = i.next();
                    l.onNetworkNotWifi();
                    Logger.info("BaseDownloader", " >>>onNetworkNotWifi");
                }
            }
            break;

            // Code 12 comes from onQueueChanged and carries no task data.
            case 12: {

                for (Iterator<TaskListener> i = downloader.listeners.iterator(); i.hasNext(); ) {
                    final TaskListener l = i.next();
                    l.onNoDownloadingTask();
                    Logger.info("BaseDownloader", ">>>onNoDowningTask");

                }

            }
            break;

            // Code 37 comes from onTaskError and passes the item, normally a clone, to
            // onStorageFull without saving it.
            case 37: {

                for (Iterator<TaskListener> i = downloader.listeners.iterator(); i.hasNext(); ) {
                    final TaskListener l = i.next();
                    l.onStorageFull((DownloadItem) msg.obj);
                    Logger.info("BaseDownloader", " >>>onSDFull");
                }

            }
            break;

            // Code 13 carries progress. Unlike the other per-task codes, its item is the same
            // instance that onTaskProgress received, not a clone, and it is saved on every
            // progress message before onDownloading.
            case 13: {
                DownloadItem task = (DownloadItem) msg.obj;
                List list = new ArrayList<DownloadItem>();
                list.add(task);
                downloader.updateTasks(list, TaskOperation.UPDATE, null);
                Logger.debug("BaseDownloader", ">>>onNoDowningTask LISTENER_ON_DOWNLOADING : " + downloader.listeners);

                for (Iterator<TaskListener> i = downloader.listeners.iterator(); i.hasNext(); ) {
                    final TaskListener l = i.next();
                    l.onDownloading(task);
                }
            }
            break;

            // Codes with no case are ignored.
            default:
                break;

        }
    }
}
