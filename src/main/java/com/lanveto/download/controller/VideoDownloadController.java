/*
 * Specialises the base controller for DownloadTask. It turns VideoObject entries into tasks and
 * queues them on the engine, or starts binding the service when the engine is missing. It reads
 * the shared tasks list to answer finished, unfinished and active queries. The engine arrives
 * later through init, which DownloadServiceManager calls once the service connects, and
 * releaseDownloader removes the listener when the service disconnects. Adding and deleting have
 * async variants that do the work in a BackgroundTask and report back in onPostExecute.
 */
package com.lanveto.download.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lanveto.download.DownloadManager2;
import com.lanveto.download.TaskManager;
import com.lanveto.download.dialog.DownloadUtil;
import com.lanveto.download.dialog.StringUtil;
import com.lanveto.download.executor.BackgroundTask;
import com.lanveto.download.item.TaskState;
import com.lanveto.download.store.TorrentFileStore;
import com.lanveto.download.task.DownloadTask;
import com.lanveto.download.task.StartReason;
import com.lanveto.download.task.TorrentFile;
import com.lanveto.download.task.VideoKind;
import com.lanveto.download.task.VideoObject;
import com.daldevik.helper.FileTypeUtil;
import com.daldevik.helper.Logger;

import java.util.ArrayList;
import java.util.List;

public class VideoDownloadController extends BaseDownloadController<DownloadTask> {
    /**
     * Static, so the filtering in loadDownloadList runs once per process, not once per controller.
     */
    static boolean needsRefresh = true;
    public static int pendingCount = 0;
    DownloadDialogHelper dialogHelper;
    Handler uiHandler;
    private SparseArray<String> stringCache = new SparseArray();
    /**
     * Fully qualified because it is a different TaskManager from the engine type; the constructor
     * starts it.
     */
    private com.lanveto.download.storage.TaskManager store = new com.lanveto.download.storage.TaskManager();

    public VideoDownloadController(TaskManager<DownloadTask> engine, Context context) {
        // This constructor takes (engine, context) and passes them to the base as (context,
        // engine). DownloadServiceManager passes a null engine.
        super(context, engine);
        this.store.start();
    }

    private DownloadTask convertToDownloadObject(VideoObject video) {
        DownloadTask task;
        String id = video.albumId;
        String tvId = video.tvId;
        // Each of the two ids fills in the other when it is empty. An albumId of "" with a tvId of
        // "A" gives ("A", "A"), and an albumId of "B" with a tvId of "" gives ("B", "B"). Two
        // empty ids stay as they are.
        if (StringUtil.isNullOrEmpty(id) && !StringUtil.isNullOrEmpty(tvId)) {
            id = tvId;
        }
        if (!StringUtil.isNullOrEmpty(id) && StringUtil.isNullOrEmpty(tvId)) {
            tvId = id;
        }
        task = new DownloadTask(id, tvId);
        task.fileExtension = video.extraDescribeParams;
        task.url = video.downloadPath;
        // For downloadWay 2, torrentInfo must be non-null: it supplies the fallback url here and,
        // further down, the name, index string, files and size.
        if (video.downloadWay == 2 && TextUtils.isEmpty(task.url)) {
            task.url = video.torrentInfo.path;
        }
        task.referer = TextUtils.isEmpty(video.img) ? "" : video.img;
        // The title wins, with buildKey() as the fallback. A torrent task whose name is still
        // empty after that takes the torrent's name.
        task.fileName = TextUtils.isEmpty(video.title) ? video.buildKey() : video.title;
        task.saveDir = DownloadUtil.getRootDirectory(this.context);
        task.startReason = StartReason.MANUALLY;
        VideoKind videoKind = VideoKind.SINGLE_EPISODE;
        // The type text is the kind's ordinal: "2" a TV series, "1" a variety show.
        if (TextUtils.equals(video.type, "2")) {
            videoKind = VideoKind.TV_TYPE;
        } else if (TextUtils.equals(video.type, "1")) {
            videoKind = VideoKind.VARIETY_TYPE;
        }
        task.kind = videoKind;
        task.imageUrl = TextUtils.isEmpty(video.source) ? "" : video.source;
        task.remark = video.webUrl;
        task.downloadWay = video.downloadWay;
        task.targetFileName = video.detailsTitle;
        if (task.downloadWay == 2) {
            if (TextUtils.isEmpty(task.fileName)) {
                task.fileName = video.torrentInfo.name;
            }
            task.infoUrl = video.torrentInfo.getIndexString();
            Logger.error("VideoDownloadController", " testDownLoad  convertToDownloadObject : " + task.infoUrl);
            List<TorrentFile> videoFiles = filterVideoFiles(video.torrentInfo.files);
            // filterVideoFiles returns null when there are no files and can return an empty list
            // otherwise. In both cases the extension stays as set from extraDescribeParams.
            if (videoFiles != null && videoFiles.size() > 0) {
                task.fileExtension = "video";
            }
            task.torrentInfo = video.torrentInfo;

            // Total size is the sum of all files in the torrent
            long sum = 0;
            int fileCount = video.torrentInfo.files.size();
            long fileSize = 0;
            for (int i=0;i<fileCount;i++) {
                // File sizes of 100 and 250 give a total of 350; an empty file list gives 0.
                fileSize = video.torrentInfo.files.get(i).fileSize;
                sum = sum + fileSize;
            }
            task.totalSize = sum;
        }
        task.sourceUrl = video.youTubeVid;
        task.episodeIndex = video.youTubeCodeRate;
        task.lastActiveTime = System.currentTimeMillis();
        // Every converted task starts with status 0, the value that checkAndStartDownload(null)
        // selects.
        task.setStatus(0);
        return task;
    }

    private List<TorrentFile> filterVideoFiles(List<TorrentFile> files) {
        List<TorrentFile> list = null;
        if (!(files == null || files.isEmpty())) {
            list = new ArrayList();
            int size = files.size();
            for (int i = 0; i < size; i++) {
                if (FileTypeUtil.isVideoFile(files.get(i).path)) {
                    list.add(files.get(i));
                }
            }
        }
        return list;
    }

    /**
     * Every task is compared, so if names repeat the last match is returned. Each task's getKey()
     * must be non-null.
     */
    public DownloadTask findTask(String taskId) {
        DownloadTask downloadObject = null;
        for (int i = 0; i < this.tasks.size(); i++) {
            // A null or unmatched taskId leaves the result null.
            downloadObject = this.tasks.get(i).getKey().equals(taskId) ? this.tasks.get(i) : downloadObject;
        }
        return downloadObject;
    }

    public List<DownloadTask> addDownloadTasks(Context context, List<VideoObject> videoList) {
        List<DownloadTask> toDownloadList = new ArrayList();
        if (videoList != null) {
            for (VideoObject video : videoList) {
                DownloadTask task = convertToDownloadObject(video);
                if (task != null) {
                    toDownloadList.add(task);
                }
            }
        }
        Logger.error("VideoDownloadController", " testDownLoad  toDownloadList : " + toDownloadList.size() + " : " + (this.engine != null));
        // Null is returned both when nothing was converted and when the engine is missing. In the
        // second case the tasks are not queued and only the service binding starts, so the caller
        // has to add them again once the service connects.
        if (toDownloadList.size() <= 0) {
            toDownloadList = null;
        } else {
            DownloadTask downloadObject = toDownloadList.get(0);
            Logger.error("VideoDownloadController", " testDownLoad  updateOrAddT : " + downloadObject.getAlbumId() + " : " + (downloadObject.torrentInfo != null ? downloadObject.torrentInfo.files : null));
            // Only the first task's torrent files are stored, keyed by its album id.
            if (downloadObject.torrentInfo != null) {
                TorrentFileStore.instance.updateOrAdd(downloadObject.getAlbumId(), downloadObject.torrentInfo.files);
            }
            if (this.engine != null) {
                Logger.info("VideoDownloadController", "addDownloadTaskForBatch is start!");
                this.engine.addTasks(toDownloadList);
            } else {
                DownloadServiceManager.getInstance(this.context).bindDownloadService(context);
                toDownloadList = null;
            }
        }
        return toDownloadList;
    }

    public void registerEnvironmentCall(Activity activity) {
        Logger.info("VideoDownloadController", "registerIEnvironmentCall:" + activity);
        if (this.dialogHelper == null) {
            this.dialogHelper = new DownloadDialogHelper(activity);
        } else {
            this.dialogHelper.setActivity(activity);
        }
    }

    public void addDownloadTasksAsync(Context context, final List<VideoObject> videoList, final TaskListCallback callback) {
        final Context appContext;
        if (context == null) {
            // A null context falls back to DownloadManager2's context.
            appContext = DownloadManager2.getInstance().getContext();
        } else {
            appContext = context.getApplicationContext();
        }
        new BackgroundTask<Void, Void, List<DownloadTask>>() {

            @Override
            public List<DownloadTask> doInBackground(Void[] params) {
                return VideoDownloadController.this.addDownloadTasks(appContext, videoList);
            }

            @Override
            public void onPostExecute(List<DownloadTask> task) {
                if (callback != null) {
                    // The callback gets the result of addDownloadTasks, which may be null.
                    callback.onTasksLoaded(task);
                }
            }

            @Override
            public boolean shouldRun() {
                return true;
            }
        }.execute(new Void[0]);
    }

    public void setHandler(Handler handler) {
        this.uiHandler = handler;
    }

    public void init(TaskManager<DownloadTask> engine) {
        Logger.info("VideoDownloadController", "#start init VideoDownloadController");
        // Called from DownloadServiceManager when the service connects. It replaces the engine
        // field and registers a new DownloadListener on it.
        this.engine = engine;
        this.engineListener = new DownloadListener(this);
        this.engine.addListener(this.engineListener);
        this.engine.setAutoStart(false);
        Logger.info("VideoDownloadController", "#end init VideoDownloadController");
    }

    public void saveProgress(String taskId, int newProgress) {
        if (!TextUtils.isEmpty(taskId)) {
            if (Logger.enabled) {
                Logger.debug("VideoDownloadController", "updateDownloadTaskProgress++++++++");
                Logger.debug("VideoDownloadController", "taskId=" + taskId);
                Logger.debug("VideoDownloadController", "newProgress=" + newProgress);
                Logger.debug("VideoDownloadController", "updateDownloadTaskProgress++++++++");
            }
            if (this.engine != null) {
                List<String> taskIds = new ArrayList();
                taskIds.add(taskId);
                // An empty taskId or a missing engine drops the update. Otherwise the engine gets
                // a one-element id list, action code 17 and the new value.
                this.engine.applyTaskAction(taskIds, 17, newProgress);
            }
        }
    }

    public void deleteTasks(final List<DownloadTask> list, final SimpleListener listener, final boolean removeFile) {
        Logger.info("VideoDownloadController", "VideoDownloadController-->removeDownloadTaskAsync");
        new BackgroundTask<Void, Void, Void>() {
            @Override
            public Void doInBackground(Void[] params) {
                // Runs deleteDownloadTasks in the background. The listener is told in
                // onPostExecute, after the engine has been asked to remove the tasks.
                VideoDownloadController.this.deleteDownloadTasks(list, removeFile);
                return null;
            }

            @Override
            public void onPostExecute(Void result) {
                super.onPostExecute(result);
                if (listener != null) {
                    listener.onReady();
                }
            }
        }.execute(new Void[0]);
    }

    public void unregisterEnvironmentCall(Activity activity) {
    }

    public Handler getHandler() {
        return this.uiHandler;
    }

    public List<DownloadTask> getUnfinishedTasks() {
        List list = new ArrayList();
        // Both the finished and unfinished queries go through loadDownloadList, so whichever runs
        // first may also filter and replace this.tasks.
        List<DownloadTask> dList = loadDownloadList();
        for (int i = 0; i < dList.size(); i++) {
            // The log reads state.ordinal(), so every task's state must be non-null here.
            Logger.info("VideoDownloadController", "getUnFinishedDownloadList>>>" + dList.get(i).fileName + " status ==" + dList.get(i).state.ordinal());
            if (dList.get(i).state != TaskState.FINISHED) {
                list.add(dList.get(i));
            }
        }
        return list;
    }

    public List<DownloadTask> getFinishedTasks() {
        List list = new ArrayList();
        List<DownloadTask> dList = loadDownloadList();
        int n = dList.size();
        for (int i=0; i<n;i++) {
            if (dList.get(i).state == TaskState.FINISHED) {
                list.add(dList.get(i));
            }
        }
        return list;
    }

    public List<DownloadTask> loadDownloadList() {
        if (!needsRefresh) {
            return this.tasks;
        }
        // On the first call, keep only tasks whose download way is 1 or 2
        List downloadInProgressList = new ArrayList();
        // The copy is filtered and then replaces this.tasks; for example, tasks with download ways
        // 1, 3 and 2 leave only the ones with ways 1 and 2. Later calls return the live list
        // unfiltered, including tasks added afterwards.
        List<DownloadTask> dList = new ArrayList(this.tasks);
        int n = dList.size();
        for(int i = 0;i<n;i++) {
            if (dList.get(i).downloadWay == 1 || dList.get(i).downloadWay ==2) {
                downloadInProgressList.add(dList.get(i));
            }
        }
        needsRefresh = false;
        this.tasks = downloadInProgressList;
        return this.tasks;
    }

    public boolean hasActiveDownloads() {
        boolean hasActive = false;
        // Scans a copy of the list. The first task in DEFAULT or DOWNLOADING state makes the
        // result true, and an empty list gives false.
        List<DownloadTask> list = new ArrayList(this.tasks);
        for(int i=0;i<list.size();i++) {
            if (list.get(i).state == TaskState.DEFAULT || list.get(i).state == TaskState.DOWNLOADING) {
                hasActive = true;
                break;
            }
        }
        return hasActive;
    }

    /**
     * Order: the listener is removed, the list is cleared, and uiHandler gets code 6 before
     * engine.clear runs. The engine field itself stays set.
     */
    public void releaseDownloader() {
        // Called from DownloadServiceManager on disconnect; it does nothing while engine is null.
        if (this.engine != null) {
            this.engine.removeListener(this.engineListener);
            this.tasks.clear();
            if (this.uiHandler != null) {
                this.uiHandler.sendEmptyMessage(6);
            }
            this.engine.clear();
        }
    }
}
