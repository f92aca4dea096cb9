/*
 * Runs one BitTorrent download attempt on a worker thread under the retry scheme of RetryTask.
 * shouldRetry first makes sure a .torrent file is at hand. When the task URL is not an absolute
 * path, it fetches that file over HTTP into the save directory. doWork then hands the file to
 * BtDownloadManager and blocks on a latch. The engine reports back through listener, which writes
 * progress fields into the shared DownloadTask, pushes updates to the callback and releases the
 * latch on completion or error. onSuccess, onRejected and onCancel turn the flags success and
 * errorCode into complete or fail calls and remove the listener.
 */
package com.lanveto.download.bt;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.lanveto.download.DownloadManager2;
import com.lanveto.download.core.task.BaseDownloadTask;
import com.lanveto.download.retry.RetryTask;
import com.lanveto.download.dialog.BtDownloadManager;
import com.lanveto.download.dialog.DeviceInfo;
import com.lanveto.download.dialog.DiskUtil;
import com.lanveto.download.dialog.NetworkUtil;
import com.lanveto.download.dialog.StringUtil;
import com.lanveto.download.storage.TaskManager;
import com.lanveto.download.task.DownloadTask;
import com.lanveto.torrent.TorrentAPI;
import com.lanveto.torrent.AcosEventListener;
import com.daldevik.helper.Logger;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

public class BtDownloadRunnable extends RetryTask<DownloadTask> {
    /**
     * Size of the single read buffer used for the .torrent fetch, and also the minimum free space
     * shouldRetry demands in saveDir before fetching.
     */
    private static final int BUFFER_SIZE = 16384;

    /**
     * Allocated in shouldRetry and dropped in onSuccess and onCancel; fetchTorrentFile fills it up
     * to BUFFER_SIZE before each write.
     */
    private byte[] buffer;

    DownloadTask task;
    BaseDownloadTask<DownloadTask> callback;
    /**
     * Count of 1. The first success, the first error, or a cancel releases doWork().
     * Later countDown calls do nothing.
     */
    volatile CountDownLatch latch = new CountDownLatch(1);
    /**
     * Failure code that onRejected and onSuccess pass to callback.fail; it is null until some step
     * sets it.
     */
    String errorCode;
    /**
     * Set true only by engine events handled in listener or by the progress==100 shortcut in
     * doWork; doWork reads it after the latch opens to pick its result.
     */
    boolean success = false;
    private Context context;
    /**
     * Handle from the executor submission, set by BtDownloadTask, so that cancel can interrupt the
     * running thread.
     */
    private Future future;
    private TaskManager storageTasks;
    /**
     * Cached by shouldRetry; doWork reads it to tell a local torrent path (starting with '/') from
     * a remote one, so shouldRetry must run before doWork.
     */
    private String sourceUrl;
    // event ids are the ones reported by the torrent engine
    private AcosEventListener listener = new AcosEventListener() {
        @Override
        public void onEventNotify(final TorrentAPI api, final int eventId, final int param, final Object data) {
            Logger.debug("BtDownloadTask","BtRunnable======>>>>>>>>>>=" + eventId + " : " + param + " === " + data);
            switch (eventId) {
                case 2:
                    // finishTime is refreshed only while the download is unfinished and only when
                    // the value changes, so it stays 0 once success has been set.
                    if(task.finishTime != param && !success) {
                        task.finishTime = param;
                        callback.updateProgress(-1);
                    }
                    break;
                case 3:
                    task.sliceCount = param;
                    callback.updateProgress(-1);
                    break;
                case 4:
                    task.pieceCount = param;
                    callback.updateProgress(-1);
                    break;
                case 6:
                    // Repeated values are ignored, and once progress has reached 100 later reports
                    // are dropped; the first report of 100 marks the task done. Example: 97 then
                    // 100 stores both and releases the latch on 100, and a second 100 is skipped.
                    if(task.progress != param && task.progress != 100) {
                        Logger.info("BtDownloadTask","total progress=" + param);
                        task.progress = param;
                        callback.updateProgress(-1);
                        if (task.progress == 100 && !success) {
                            task.resultCode = 0;
                            task.progress = 100;
                            task.finishTime = 0;
                            success = true;
                            Logger.warn("BtDownloadTask"," isDownloadSuccess 4 == " + success);
                            latch.countDown();
                        }
                    }
                    break;
                case 8:
                    Logger.info("BtDownloadTask","download finish=" + param + " : " + task.progress + " : " + success);
                    // Finishes the task even when progress never reported 100; the !success guard
                    // turns an event 8 that follows a completing event 6 into a no-op, so the
                    // latch and the completion update fire once.
                    if (!success) {
                        task.resultCode = 0;
                        task.progress = 100;
                        task.finishTime = 0;
                        task.lastSize = System.currentTimeMillis();
                        callback.updateProgress(-1);
                        success = true;
                        Logger.warn("BtDownloadTask"," isDownloadSuccess 3 == " + success);
                        latch.countDown();
                    }
                    break;
                case 10:
                    task.webUrl = data.toString();
                    callback.updateProgress(-1);
                    break;
                // These ids are stored as resultCode and pushed to the callback, but they neither
                // set success nor release the latch, so doWork keeps waiting.
                case 11:
                case 12:
                case 13:
                    task.resultCode = eventId;
                    callback.updateProgress(-1);
                    break;
            }
        }

        @Override
        public void onEventError( final TorrentAPI api,final int eventId,final int param,final Object data ) {
            Logger.info("BtDownloadTask","eventid=" + eventId);
            Logger.info("BtDownloadTask","param=" + param);
            Logger.info("BtDownloadTask","file_name=" + data);
            switch(eventId) {
                case 99:
                case 100:
                case 101:
                    if (!success) {
                        errorCode = "-1008";
                        success = false;
                        callback.updateProgress(-1);
                        latch.countDown();
                    }
                    break;
            }

        }
    };

    protected BtDownloadRunnable( final Context context, final DownloadTask task, final BaseDownloadTask<DownloadTask> callback,
                               final TaskManager storageTasks) {
        super(100);
        this.context = context;
        this.task = task;
        this.callback = callback;
        this.storageTasks = storageTasks;
    }

    @Override
    public long computeDelay(long retryCount) {
        // The same 10000 is returned whatever the retry count, so attempts are spaced evenly.
        return 10000;
    }

    public void setFuture(Future future) {
        this.future = future;
    }

    @Override
    public boolean shouldRetry(DownloadTask task) {
        boolean isOK = false;
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        sourceUrl = BtDownloadTask.getTaskUrl(task);
        if (StringUtil.isNullOrEmpty(sourceUrl)) {
            errorCode = "-1002";
        } else if (!isRunning()) {
            // paused or cancelled....
        } else {
            buffer = new byte[BUFFER_SIZE];
            String torrentPath = sourceUrl;
            // A path starting with '/' is used as a local torrent file as it is; anything else is
            // downloaded first, and only when at least BUFFER_SIZE bytes are free in saveDir.
            if (!sourceUrl.startsWith("/")) {
                if (!DiskUtil.hasEnoughSpace(task.saveDir, BUFFER_SIZE)) {
                    Logger.info("BtDownloadTask", "sdcard is full...");
                    errorCode = "-1008";
                    return isOK;
                }
                torrentPath = fetchTorrentFile(sourceUrl);
            }

            // isFile rejects a missing path and a directory alike.
            if (torrentPath != null && new File(torrentPath).isFile()) {
                isOK = true;
            }
        }
        return isOK;
    }

    @Override
    public void onRejected(DownloadTask task) {
        // Receives the errorCode set by the failed check above, for example -1002 for an empty
        // URL, and passes false as fail's second argument.
        callback.fail(errorCode, false);
    }

    /**
     * Returns the absolute path of saveDir/fileName.torrent, or null with errorCode set. An
     * existing file is reused without a network request; otherwise an empty file is created first
     * and the body is appended to it.
     */
    private String fetchTorrentFile(String url) {
        File torrent = new File(task.saveDir, task.fileName + ".torrent");
        String torrentPath = null;
        if (torrent.exists() && torrent.isFile()) {
            torrentPath = torrent.getAbsolutePath();
        } else {
            if (!torrent.exists()) {
                File parentDir = new File(torrent.getParent());
                // If anything throws before dirReady is set, the return in finally ends the method
                // with null and discards the exception; an IOException from createNewFile instead
                // falls through to the download.
                boolean dirReady = false;
                try {
                    if (!parentDir.exists()) {
                        parentDir.mkdirs();
                    }
                    dirReady = true;
                    if (!torrent.createNewFile()) {
                        errorCode = "-1006";
                        return torrentPath;
                    }
                } catch (IOException e) {
                    // the download below still tries to write the file
                } finally {
                    if (!dirReady) {
                        errorCode = "-1006";
                        return torrentPath;
                    }
                }
            }

            Request.Builder builder = new Request.Builder().url(url);
            builder.addHeader("Connection", "Keep-Alive");
            builder.addHeader("User-Agent", DeviceInfo.getDeviceDescription());
            // FORCE_NETWORK makes OkHttp skip any cached response and always ask the server.
            builder.cacheControl(okhttp3.CacheControl.FORCE_NETWORK);
            Request request = builder.get().build();
            Call httpCall = DownloadManager2.getInstance().getHttpClient().newCall(request);
            Response response = null;
            InputStream in = null;
            BufferedInputStream bis = null;
            FileOutputStream output = null;
            // Kept apart from success, which only the engine events may set.
            boolean fetched = false;
            try {
                response = httpCall.execute();
                // A cancel during the blocking execute is noticed here, before the body is read;
                // the finally block still closes the body.
                if (!isRunning()) {
                    Logger.info("BtDownloadTask", task.getRawFileName() + " Is Cancelled1");
                    return torrentPath;
                }
                ResponseBody body = response.body();
                if (body == null) {
                    errorCode = "-1006";
                    return torrentPath;
                }
                if (response.code() != 200) {
                    errorCode = "-1006";
                    return torrentPath;
                }
                long contentLength = -1;
                in = body.byteStream();
                if (in == null) {
                    errorCode = "-1004";
                    return torrentPath;
                }
                contentLength = body.contentLength();
                long expectedBytes = 0;
                expectedBytes += contentLength;
                long downloadedBytes = 0;
                int offset = 0;
                // An unknown length (-1) or an empty body is refused, because completion is judged
                // by comparing the file size with this length.
                if (contentLength <= 0) {
                    // invalid content length
                    errorCode = "-1005";
                    return torrentPath;
                }
                bis = new BufferedInputStream(in);
                output = new FileOutputStream(torrent, true);
                // Bytes collect in buffer from offset onward and are written only when the buffer
                // is full or the stream ends. Example: a 40,000-byte body gives two full writes of
                // 16,384 and a final write of 7,232 at end of stream.
                while (isRunning()) {
                    int len = bis.read(buffer, offset, BUFFER_SIZE - offset);
                    if (len == -1) {
                        if (offset > 0) {
                            output.write(buffer, 0, offset);
                        }
                        // The file is opened for append, so its whole length is compared with the
                        // expected total; a shorter file leaves torrentPath null and fetched
                        // false.
                        if (torrent.length() >= expectedBytes) {
                            fetched = true;
                            Logger.warn("BtDownloadTask"," isDownloadSuccess 5 == " + fetched);
                            torrentPath = torrent.getAbsolutePath();
                        }
                        break;
                    }
                    downloadedBytes += len;
                    // Each read asks for at most BUFFER_SIZE - offset bytes, so this sum can only
                    // equal BUFFER_SIZE, meaning the buffer is exactly full.
                    if (len + offset >= BUFFER_SIZE) {
                        output.write(buffer, 0, BUFFER_SIZE);
                        offset = 0;
                        continue;
                    }
                    offset += len;
                }
            } catch (IOException e) {
                // -1001 is the default; it becomes -1008 when space in saveDir is short, or -1007
                // when saveDir is not writable.
                fetched = false;
                errorCode = "-1001";
                // check space or error ...
                if (!DiskUtil.hasEnoughSpace(task.saveDir, BUFFER_SIZE)) {
                    errorCode = "-1008";
                } else {
                    if (!DiskUtil.isDirWritable(task.saveDir)) {
                        errorCode = "-1007";
                    }
                }
            } finally {
                if (response != null && response.body() != null) {
                    response.body().close();
                }
                com.nostra13.universalimageloader.utils.IoUtils.closeSilently(bis);
                com.nostra13.universalimageloader.utils.IoUtils.closeSilently(in);
                com.nostra13.universalimageloader.utils.IoUtils.closeSilently(output);
                // A partial or empty file is removed on every exit that did not fetch, including a
                // cancel in mid-loop, so the next call creates and downloads it afresh.
                if (!fetched && torrent.exists()) {
                    torrent.delete();
                }
            }
        }

        return torrentPath;
    }

    @Override
    public boolean doWork(DownloadTask task) {
        String url = null;
        if (NetworkUtil.getActiveNetwork(context) == null) {
            success = false;
            errorCode = "-1009";
        } else {
            url = BtDownloadTask.getTaskUrl(this.task);
            File torrent = null;
            // Reuses the torrent left by shouldRetry; if it has vanished since, it is fetched
            // again, and a failed fetch gives -1000.
            if (!sourceUrl.startsWith("/")) {
                torrent = new File(task.saveDir, task.fileName + ".torrent");
                if (!torrent.exists()) {
                    String retrieved = fetchTorrentFile(url);
                    if (TextUtils.isEmpty(retrieved)) {
                        success = false;
                        errorCode = "-1000";
                        return false;
                    }
                    torrent = new File(retrieved);
                }
            } else {
                torrent = new File(url);
            }

            if (Logger.enabled) {
                Logger.info("BtDownloadTask", "hash=" + task.albumId + " : " + task.tvId);
                Logger.info("BtDownloadTask", "downloadFileDir=" + task.saveDir);
                Logger.info("BtDownloadTask", "setDownloadfileIndex=" + task.infoUrl);
                Logger.info("BtDownloadTask", "torrentPath=" + torrent.getPath());
            }

            File save = new File(task.saveDir);
            if (!torrent.exists()) {
                save.mkdirs();
            }
            try {
                // A task already at 100 percent is reported done without starting the engine.
                if (this.task.progress == 100) {
                    success = true;
                    Logger.warn("BtDownloadTask"," isDownloadSuccess 1 == " + success);
                    return true;
                }
                // Each attempt waits on a latch of its own.
                latch = new CountDownLatch(1);
                // From here on, only listener events or cancel can open the latch.
                BtDownloadManager.getInstance().startTaskDownload(torrent.getPath(), task.saveDir, listener, task.infoUrl, task.albumId);
                // An interrupt from future.cancel(true) lands in the catch below, and the method
                // returns false.
                latch.await();
                if (success) {
                    Logger.warn("BtDownloadTask"," isDownloadSuccess 2 == " + success);
                    return true;
                }
            } catch (InterruptedException e) {
                // cancelled while waiting for the torrent download
            }
            return false;
        }

        return false;
    }

    @Override
    public void cancel() {
        super.cancel();
        // Releases a thread waiting in doWork(), and future.cancel(true) interrupts it.
        latch.countDown();
        if (future != null) {
            future.cancel(true);
        }
    }

    @Override
    public DownloadTask prepare() {
        // Hands RetryTask the same DownloadTask instance that the listener updates.
        return getTask();
    }

    @Override
    public void onSuccess(DownloadTask task) {
        buffer = null;
        if (success) {
            Logger.info("BtDownloadTask",task.getRawFileName() + ",下载结束，成功");
            callback.complete();
        } else {
            Logger.info("BtDownloadTask",task.getRawFileName() + ",下载失败了，errorCode:" + errorCode);
            callback.fail(errorCode, true);
        }
        BtDownloadManager.getInstance().removeListener(task.albumId);
    }

    public DownloadTask getTask() {
        return task;
    }

    @Override
    public void onCancel(DownloadTask task) {
        Logger.info("BtDownloadTask",task.getRawFileName() + "task abort!");
        buffer = null;
        BtDownloadManager.getInstance().removeListener(getTask().albumId);
    }
}
