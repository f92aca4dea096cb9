/*
 * Turns download-engine callbacks into handler messages, notifications and event-bus posts for one
 * VideoDownloadController. Per-task callbacks (start, pause, progress, error, completion) go
 * through onStatusChange, which copies the engine's record into the matching entry of
 * controller.tasks and sends message 5. List-level callbacks (pause-all, load, update, add,
 * delete, prepare) go through reloadState, which replaces controller.tasks with the engine's list,
 * sets the static needsRefresh flag and sends message 6. Network and storage callbacks also pause
 * running tasks or open dialogs through controller.dialogHelper, and completed or deleted tasks
 * are scanned for video and music files to post media-complete events.
 */
package com.lanveto.download.controller;

import android.os.Message;
import android.text.TextUtils;

import com.lanveto.download.TaskListener;
import com.lanveto.download.notification.NotificationHelper;
import com.lanveto.download.task.DownloadTask;
import com.lanveto.download.task.TorrentFile;
import com.lanveto.eventbus.DownloadEvent;
import com.daldevik.helper.FileTypeUtil;
import com.daldevik.helper.Logger;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives the download engine's callbacks. Each one refreshes the controller's task list, posts a
 * code to its handlers and updates notifications. The handlers are null-checked except
 * controller.handler in onLoad and onAdd.
 */
class DownloadListener implements TaskListener<DownloadTask> {

    /**
     * Controller whose task list, handlers, engine, context and dialog helper these callbacks read
     * or replace.
     */
    final VideoDownloadController controller;

    DownloadListener(VideoDownloadController controller){
        this.controller = controller;
    }

    /**
     * Matches by indexOf, so a record only updates controller.tasks when an equal task is already
     * listed; an unknown record is dropped and no message 5 is sent. The listed instance is
     * updated in place with copyFrom rather than replaced. The state argument goes into arg1, and
     * every caller in this class passes 0, so receivers get the actual state from the record in
     * obj.
     */
    private void onStatusChange(DownloadTask downloadRecord, int state) {
        int index = controller.tasks.indexOf(downloadRecord);
        if(index != -1){
            controller.tasks.get(index).copyFrom(downloadRecord);
            Logger.error("VideoDownloadController", " InnerListener : " + (controller.uiHandler != null) +
                    " downloadStatus == " + downloadRecord.state.ordinal());
            if(controller.uiHandler != null) {
                Message message = Message.obtain();
                message.what = 5;
                message.obj = downloadRecord;
                message.arg1 = state;
                controller.uiHandler.sendMessage(message);
            }
        }
    }

    /**
     * Only two flags are set across all files of all records, so each event is posted at most once
     * per call however many matching files there are. A file counts as music only when it is not
     * video. Null records, null torrentInfo and null file lists are skipped, and a null or empty
     * list posts nothing.
     */
    private void postMediaCompleteEvents(List<DownloadTask> downloadRecords) {
        //判断刚下载完成的里面是否有视频文件
        boolean hasVideoType = false;
        boolean hasMusicType = false;
        if (downloadRecords != null) {
            for (DownloadTask record : downloadRecords) {
                if (record == null || record.torrentInfo == null || record.torrentInfo.files == null) {
                    continue;
                }
                for (final TorrentFile torrentFile : record.torrentInfo.files) {
                    if (FileTypeUtil.isVideo(torrentFile.path)) {
                        hasVideoType = true;
                    } else if (FileTypeUtil.isMusic(torrentFile.path)) {
                        hasMusicType = true;
                    }
                }
            }
        }
        if (hasVideoType) {
            EventBus.getDefault().post(DownloadEvent.DOWNLOAD_VIDEO_COMPLETE);
        }
        if (hasMusicType) {
            EventBus.getDefault().post(DownloadEvent.DOWNLOAD_MUSIC_COMPLETE);
        }
    }

    /**
     * Wraps one task in a list so onComplete shares the multi-record scan.
     */
    private void postMediaCompleteEvents(DownloadTask downloadTask) {
        List<DownloadTask> list = new ArrayList<>();
        list.add(downloadTask);
        postMediaCompleteEvents(list);
    }

    /**
     * Swaps in the engine's list reference rather than copying into the old list, then raises the
     * static needsRefresh flag before message 6 goes out. It dereferences controller.engine:
     * onUpdate, onAdd and onDelete check it for null first, while onPauseAll, onLoad and onPrepare
     * do not.
     */
    private void reloadState() {
        controller.tasks = controller.engine.getTasks();
        VideoDownloadController.needsRefresh = true;
        if (controller.uiHandler != null) {
            controller.uiHandler.sendEmptyMessage(6);
        }
    }


    @Override
    public void onPauseAll() {
        // Pausing everything only refreshes the whole list; no per-task message 5 is sent.
        reloadState();
    }

    @Override
    public void onStart(DownloadTask downloadRecord) {
        Logger.debug("VideoDownloadController", "onStart status == " + downloadRecord.state.ordinal());
        onStatusChange(downloadRecord, 0);
        NotificationHelper.getInstance(controller.context).showDownloadProgress(downloadRecord);
    }

    @Override
    public void onLoad(List<DownloadTask> list) {
        reloadState();
        // reloadState has already run, so controller.tasks holds the engine's list by the time the
        // handler receives message 1 with the loaded list in obj.
        Message message = controller.handler.obtainMessage(1, null);
        message.obj = list;
        message.sendToTarget();
    }

    @Override
    public void onUpdate(List<DownloadTask> list, int action) {
        Logger.debug("VideoDownloadController", "onUpdate key:" + action);
        // The given list and action are only logged; the refresh always takes the engine's list,
        // not this one.
        if (list != null) {
            Logger.debug("VideoDownloadController", "onUpdate:" + list.size());
        }
        if (controller.engine != null) {
            reloadState();
        }
    }
    @Override
    public void onUnmountedSdCard(boolean isMount) {
        // The flag is used as given: true shows the storage-removed notification and false cancels
        // it.
        if(isMount) {
            NotificationHelper.getInstance(controller.context).showStorageRemovedNotification();
        }else{
            NotificationHelper.getInstance(controller.context).cancelStorageNotification();
        }
    }

    @Override
    public void onNoDownloadingTask() {

    }

    @Override
    public void onAdd(List<DownloadTask> downloadRecords) {
        if (controller.engine != null) {
            reloadState();
            // Unlike onLoad, message 1 here has a null obj.
            Message message = controller.handler.obtainMessage(1, null);
            message.sendToTarget();
        }

    }

    @Override
    public void onPause(DownloadTask downloadRecord) {
        onStatusChange(downloadRecord, 0);
    }

    @Override
    public void onFinishAll() {

    }

    @Override
    public void onDownloading(DownloadTask downloadTask){
        if (downloadTask != null) {
            // The static pendingCount is reset each time a non-null task reports progress; a null
            // task does nothing at all.
            VideoDownloadController.pendingCount = 0;
            Logger.debug("VideoDownloadController", "onDownloading status == " + downloadTask.state.ordinal());
            onStatusChange(downloadTask, 0);
            NotificationHelper.getInstance(controller.context).showDownloadProgressSimple(downloadTask);
        }
    }


    @Override
    public void onDelete(List<DownloadTask> downloadRecords) {
        // After the refresh, message 8 is sent and the deleted records are scanned, so deleting
        // tasks can post the same video or music events as onComplete.
        if (controller.engine != null) {
            reloadState();
            if(controller.uiHandler != null) {
                controller.uiHandler.sendEmptyMessage(8);
            }
            postMediaCompleteEvents(downloadRecords);
        }
    }

    @Override
    public void onNoNetwork() {
        Logger.debug("VideoDownloadController", "onNoNetwork");
        // Acts only when an engine exists and a download is active. Auto-start of the next task is
        // turned off before the running tasks are paused, and message 12 is sent afterwards.
        if (controller.engine != null && controller.hasActiveDownloads()) {
            controller.setAutoStartNext(false);
            controller.pauseAbnormallyDownloadTask();
            if(controller.uiHandler != null) {
                Message message = Message.obtain();
                message.what = 12;
                controller.uiHandler.sendMessage(message);
                // The dialog is only told when uiHandler exists, because this check sits inside the
                // uiHandler branch.
                if (controller.dialogHelper != null) {
                    controller.dialogHelper.showConfirmDialog();
                }
            }
        }
    }

    @Override
    public void onComplete(DownloadTask downloadTask) {
        // Order here: status update, then the progress notification is cancelled before the
        // completion notification is shown, then media events are posted for this task's files.
        Logger.debug("VideoDownloadController", downloadTask.fileName + "onComplete");
        onStatusChange(downloadTask, 0);
        NotificationHelper.getInstance(controller.context).cancelDownloadNotification();
        NotificationHelper.getInstance(controller.context).showDownloadComplete(downloadTask);
        postMediaCompleteEvents(downloadTask);
    }

    @Override
    public void onNetworkNotWifi() {
        Logger.debug("VideoDownloadController", "onNetworkNotWifi");
        if (controller.engine != null) {
            if(controller.uiHandler != null) {
                Message message = Message.obtain();
                message.what = 10;
                controller.uiHandler.sendMessage(message);
            }
            // Message 10 goes out whenever the engine exists; only the Wi-Fi dialog also needs the
            // controller to be running.
            if (controller.isRunning()
                    && controller.dialogHelper != null) {
                controller.dialogHelper.showWifiDownloadDialog();
            }
        }
    }

    @Override
    public void onError(DownloadTask downloadTask) {
        Logger.debug("VideoDownloadController", downloadTask.fileName + "on error" + downloadTask.displayName);
        if (!TextUtils.isEmpty(downloadTask.displayName)) {
        }
        onStatusChange(downloadTask, 0);
    }

    @Override
    public void onNetworkWifi() {
        Logger.debug("VideoDownloadController", "onNetworkWifi");
        if (controller.engine != null) {
            Logger.debug("VideoDownloadController", "onNetworkWifi>>>hasTaskRunning");
            if (controller.uiHandler != null) {
                Message message = Message.obtain();
                message.what = 9;
                controller.uiHandler.sendMessage(message);
            }
            // Unlike onNetworkNotWifi, the dialog helper is told without checking isRunning.
            if (controller.dialogHelper != null) {
                controller.dialogHelper.onNetworkWifi();
            }
        }
    }

    @Override
    public void onStorageFull(DownloadTask downloadTask) {
        Logger.debug("VideoDownloadController", "onSDFull");
        if (controller.engine != null) {
            Logger.debug("VideoDownloadController", "onNetworkWifi>>>hasTaskRunning");
            if (controller.uiHandler != null) {
                Message message = Message.obtain();
                message.what = 11;
                controller.uiHandler.sendMessage(message);
            }
            if (downloadTask != null) {
                // Same pause sequence as onNoNetwork, but only when a task is given.
                controller.setAutoStartNext(false);
                controller.pauseAbnormallyDownloadTask();
                downloadTask.displayName = "-1008";
                reloadState();
            }
            // The prompt dialog opens even when downloadTask is null, so a storage-full report
            // without a task only sends message 11 and shows the prompt.
            if (controller.dialogHelper != null) {
                controller.dialogHelper.showPromptDialog();
            }
        }
    }

    @Override
    public void onMountedSdCard() {
        NotificationHelper.getInstance(controller.context).cancelStorageNotification();
    }

    @Override
    public void onPrepare() {
        Logger.debug("VideoDownloadController", "onPrepare");
        // The list is reloaded before checkAndStartDownload, so the start check sees the engine's
        // current tasks.
        reloadState();
        controller.checkAndStartDownload(null, controller.context, false);
    }

}
