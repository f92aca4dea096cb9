/*
 * Downloads one media file over HTTP into the task's save path as a retryable task, resuming from
 * the bytes already on disk. shouldRetry checks free space and the URL and allocates the read
 * buffer. doWork then sends a ranged GET, checks the status and content type, and appends the body
 * to the file. A completeness check sets downloadSuccess, which onSuccess turns into complete() or
 * fail(errorCode, true). Attempts share errorCode, downloadSuccess, the buffer and a URL-refresh
 * flag plus latch. A refresh blocks the next attempt until the flag is cleared or the latch is
 * counted down, which cancel always does.
 */
package com.lanveto.download.bt;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import android.content.Context;
import android.text.TextUtils;

import com.lanveto.download.DownloadManager2;
import com.lanveto.download.dialog.DeviceInfo;
import com.lanveto.download.dialog.DownloadRunnable;
import com.lanveto.download.dialog.DownloadUrlUpdateHelper;
import com.lanveto.download.dialog.DownloadUtil;
import com.lanveto.download.dialog.FileUtil;
import com.lanveto.download.dialog.MediaFormat;
import com.lanveto.download.dialog.MediaFormatDetector;
import com.lanveto.download.dialog.NetworkUtil;
import com.lanveto.download.dialog.DiskUtil;
import com.lanveto.download.dialog.StringUtil;
import com.lanveto.download.dialog.UrlUpdateListener;
import com.lanveto.download.engine.base.DownloadCallback;
import com.lanveto.download.retry.RetryTask;
import com.lanveto.download.storage.TaskManager;
import com.lanveto.download.speed.SpeedCalculator;
import com.lanveto.download.speed.SpeedSampler;
import com.lanveto.download.task.DownloadTask;
import com.nostra13.universalimageloader.utils.IoUtils;
import com.daldevik.helper.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;

/**
 * The task record is the payload type of RetryTask; prepare hands back the record given to the
 * constructor.
 */
public class SingleHttpDownloadTask extends RetryTask<DownloadTask> implements UrlUpdateListener {
    private static final String TAG = "SingleHttpDownloadTask";
    private Context context;
    private DownloadTask downloadInfo;
    private Future downloadFuture;
    private String downloadUrl;
    /**
     * Last failure code. Each check in shouldRetry and doWork sets it, and onRejected or onSuccess
     * reports it.
     */
    private String errorCode;
    /**
     * Transfer buffer of 16384 bytes. It is allocated only in shouldRetry, so doWork depends on
     * shouldRetry having run first; onCancel and onSuccess drop it.
     */
    private byte buffer[];
    private DownloadCallback<DownloadTask> taskCallback;
    private TaskManager storageTasks;
    private DownloadRunnable urlUpdater;
    /**
     * Volatile because cancel, called from another thread, clears it while waitForUrlUpdate polls
     * it.
     */
    private volatile boolean urlUpdating = false;
    /**
     * Holds a count of one. cancel counts it down and then nulls it, so every reader checks for
     * null first.
     */
    private CountDownLatch urlUpdateLatch = new CountDownLatch(1);
    /**
     * Reset at the start of each doWork. Fed the running byte count so the transfer loop can store
     * its speed estimate in finishTime.
     */
    private SpeedSampler speedCalculator = new SpeedCalculator();
    /**
     * Set true only by checkDownloadComplete; the failure branches set it false. onSuccess chooses
     * complete or fail from this flag alone.
     */
    private boolean downloadSuccess = false;

    protected SingleHttpDownloadTask(Context context, DownloadTask downloadInfo, DownloadCallback<DownloadTask> callback, TaskManager storageTasks) {
        super(100);
        this.context = context;
        this.downloadInfo = downloadInfo;
        this.taskCallback = callback;
        this.storageTasks = storageTasks;
        this.urlUpdating = false;
        this.urlUpdateLatch = new CountDownLatch(1);
    }

    public void setFuture(Future future) {
        this.downloadFuture = future;
    }

    @Override
    public boolean shouldRetry(DownloadTask downloadInfo) {
        // Lowers the priority of the thread that runs this check, so that thread's network and
        // disk work yields to foreground threads.
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);//设置后台下载
        int bufferSize = 16384;
        // Without 16384 free bytes the task fails with -1008 before any request is made.
        if (!DiskUtil.hasEnoughSpace(downloadInfo.saveDir, bufferSize)) {
            Logger.debug(TAG, "sdcard is full...");
            errorCode = "-1008";
            return false;
        }

        // Resolved here only to reject a task with no URL (-1002). doWork resolves it again,
        // because a URL refresh may replace it in between.
        downloadUrl = HttpDownloadTask.getTaskUrl(downloadInfo);

        if (!isRunning()) {
            return false;
        }

        if (StringUtil.isNullOrEmpty(downloadUrl)) {
            errorCode = "-1002";
            return false;
        }


        buffer = new byte[bufferSize];

        return true;
    }

    @Override
    public void onRejected(DownloadTask downloadInfo) {
        // Reports the code left by shouldRetry, passing false where onSuccess passes true.
        taskCallback.fail(errorCode, false);
    }

    @Override
    public void cancel() {
        // The base cancel goes first, so a waiter woken below sees isRunning() false and leaves
        // its loop.
        super.cancel();
        if (downloadFuture != null) {
            // cancel(true) interrupts the worker thread. This can break a blocked read or an await
            // in waitForUrlUpdate.
            downloadFuture.cancel(true);
        }

        // Clearing the flag and releasing the latch means waitForUrlUpdate cannot stay blocked
        // after a cancel.
        urlUpdating = false;
        if (urlUpdateLatch != null) {
            urlUpdateLatch.countDown();
            urlUpdateLatch = null;
        }

        if (urlUpdater != null) {
            urlUpdater.prepare();
        }
    }

    @Override
    public void onCancel(DownloadTask info) {
        Logger.debug(TAG, info.getRawFileName() + "，download cancel..");
        buffer = null;

        if (urlUpdater != null) {
            urlUpdater.prepare();
        }
    }

    @Override
    public boolean doWork(DownloadTask downloadInfo) {
        // Speed sampling starts fresh on each attempt, so samples from an earlier failed attempt
        // do not skew the rate.
        speedCalculator.reset();

        if (NetworkUtil.getActiveNetwork(context) == null) {
            errorCode = "-1009";
            return false;
        }

        // Blocks until any pending URL refresh ends, so the request below uses the refreshed
        // address.
        waitForUrlUpdate(downloadInfo);

        if (!isRunning()) {
            return false;
        }

        File file = new File(downloadInfo.getFullPath());
        FileUtil.createFileIfMissing(file);

        // Re-read after the wait because the refresh may have stored a new URL in the task record.
        downloadUrl = HttpDownloadTask.getTaskUrl(downloadInfo);

        if (Logger.DEBUG) {
            Logger.debug(TAG, downloadInfo.getRawFileName() + ",download url2:" + HttpDownloadTask.getTaskUrl(downloadInfo));
            Logger.debug(TAG, downloadInfo.getRawFileName() + ",download url1:" + downloadUrl);
            Logger.debug(TAG, downloadInfo.getRawFileName() + ",save path:" + file);
            Logger.debug(TAG, String.format(Locale.ENGLISH,
                    "total size=%d,completeSize=%d,progross=%f", downloadInfo.totalSize, downloadInfo.getDownloadedSize(), downloadInfo.progress));
        }
        // The file length is the resume offset, while localSize is the progress the task record
        // remembers.
        long downloadSize = !file.exists() ? 0 : file.length();
        long localSize = downloadInfo.getDownloadedSize();

        Logger.debug(TAG, downloadInfo.getRawFileName() + "downloadSize:" + downloadSize);
        Logger.debug(TAG, downloadInfo.getRawFileName() + "downloadSize2:" + localSize);

        // The file is trusted only when the record's progress is positive and no larger than the
        // file. For example, record 500 with a 300-byte file empties the file and sends
        // "bytes=0-". Record 300 with a 500-byte file keeps it and sends "bytes=500-".
        if (localSize <= 0 || localSize > downloadSize) {
            if (downloadSize > 0) {
                Logger.debug(TAG, downloadInfo.getRawFileName() + "clear old file!!!!");
                FileUtil.deleteFile(file);
                FileUtil.createFileIfMissing(file);
                downloadSize = !file.exists() ? 0 : file.length();
            }
        }


        Request.Builder builder = new Request.Builder().url(downloadUrl);
        // An open-ended range from the current file length. A server that honours it answers 206
        // with only the remaining bytes.
        builder.addHeader("Range", String.format(Locale.ENGLISH, "bytes=%d-", downloadSize < 0 ? 0 : downloadSize));
        builder.addHeader("Connection", "Keep-Alive");
        builder.addHeader("User-Agent", DeviceInfo.getDeviceDescription());
        // Tags the call with the task key, so the call can be told apart from others on the shared
        // client.
        builder.tag(downloadInfo.getKey());
        // FORCE_NETWORK bypasses OkHttp's cache, so a ranged body is never served from a stale
        // cached copy.
        builder.cacheControl(CacheControl.FORCE_NETWORK);
        Request httpRequest = builder.get().build();

        Call call = DownloadManager2.getInstance().getHttpClient().newCall(httpRequest);
        Response response = null;
        boolean success  =false;
        try {
            response = call.execute();
            if (response == null) {
                Logger.error(TAG, downloadInfo.getRawFileName() + "http return null response!");
                errorCode = "-1003";
                return false;
            }

            if (!isRunning()) {
                Logger.debug(TAG, downloadInfo.getRawFileName() + "is cancled!");
                return false;
            }

            ResponseBody responseBody = response.body();
            if (responseBody == null) {
                Logger.debug(TAG, downloadInfo.getRawFileName() + "responseBody=null");
                errorCode = "-1006";
                return false;
            }

            InputStream bodyStream = responseBody.byteStream();
            if (bodyStream == null) {
                Logger.debug(TAG, downloadInfo.getRawFileName() + ",服务器响应没有内容，InputStream == null");
                errorCode = "-1004";
                return false;
            }

            int statusCode = response.code();
            String contentType = response.header("Content-Type");
            String location = "";
            // priorResponse is set when OkHttp followed a redirect. Its Location header is then
            // the address that actually served the file.
            if (response.priorResponse() != null) {
                location = response.priorResponse().header("Location");
            }
            String etag = response.header("Etag");


            if (Logger.DEBUG) {
                Logger.debug(TAG, "+++++++++++debug++++++++++++++++++++++++start");
                String disposition = response.header("Content-Disposition");

                Logger.debug(TAG, downloadInfo.getRawFileName()  + ",save path=:" + file.getAbsolutePath());
                Logger.debug(TAG, downloadInfo.getRawFileName()  + "current download url=:" + downloadUrl);
                Logger.debug(TAG, downloadInfo.getRawFileName()  + ",server return status code=:" + statusCode);
                Logger.debug(TAG, downloadInfo.getRawFileName()  + ",server return Content-Type=:" + contentType);
                Logger.debug(TAG, downloadInfo.getRawFileName()  + ",server return Content-Disposition=:" + disposition);
                Logger.debug(TAG, downloadInfo.getRawFileName()  + ",server return location=:" + location);
                Logger.debug(TAG, downloadInfo.getRawFileName()  + ",server return Etag=:" + etag);
                Logger.debug(TAG, "++++++++++++debug+++++++++++++++++++++++end");
            }

            // A 200 means the server ignored the range and sent the whole file; a 206 means it
            // sent a partial body from the requested offset.
            boolean is200 = statusCode == HttpURLConnection.HTTP_OK;
            boolean is206 = statusCode == HttpURLConnection.HTTP_PARTIAL && downloadSize >= 0;

            long contentLength = responseBody.contentLength();
            // After the URL refresh is armed, the method returns false. The next doWork then
            // blocks in waitForUrlUpdate until urlUpdating is cleared or the latch is counted
            // down.
            if (DownloadUrlUpdateHelper.needUrlRefresh(downloadInfo, statusCode, contentType, contentLength)) {
                Logger.debug(TAG, "=====update path for:" + downloadInfo.imageUrl);
                urlUpdater = DownloadUrlUpdateHelper.createUrlUpdater(downloadInfo, this);
                // Without an updater nothing would ever end the wait, so the attempt fails.
                if (urlUpdater == null) {
                    errorCode = "-1005";
                    return false;
                }
                urlUpdating = true;
                urlUpdateLatch = new CountDownLatch(1);
                downloadInfo.finishTime = 0;
                taskCallback.updateProgress(-1L);
                if (retryCount > 0) {
                    retryCount = -1;
                }
                return false;
            }

            // Only 200, 206 and 416 (Range Not Satisfiable) go on. Any other status fails with
            // -1006 and clears the speed held in finishTime.
            if (!(is200 || is206 || statusCode == 416)) {
                errorCode = "-1006";
                downloadSuccess = false;
                downloadInfo.finishTime = 0;
                taskCallback.updateProgress(-1L);
                return false;
            }

            // Rejects bodies whose Content-Type MediaFormatDetector does not classify as video or
            // audio, such as an error page served with 200.
            if (!MediaFormatDetector.isVideoContentType(contentType) && !MediaFormatDetector.isAudioContentType(contentType)) {
                errorCode = "-1005";
                downloadSuccess = false;
                downloadInfo.finishTime = 0;
                taskCallback.updateProgress(-1L);
                return false;
            }

            // By this point the status is 200, 206 or 416. Anything but a 206 empties an existing
            // file and sets progress to 0. A 416 then returns false, so the next attempt asks for
            // "bytes=0-"; a 200 (a server that ignores ranges) carries the whole file, which is
            // written from the start.
            if (statusCode == 416 || !is206) {
                if (file.exists()) {
                    file.delete();
                    file.createNewFile();
                    downloadInfo.updateProgress(0L);//重新下载
                    downloadInfo.finishTime = 0;
                    taskCallback.updateProgress(-1L);
                }
                // A 416 ends here after the file is emptied. A 200 goes on with the offset reset
                // to 0, so the write loop's append starts from an empty file.
                if (!is200) {
                    return false;
                }
                downloadSize = 0;
            }

            Logger.debug(TAG, downloadInfo.getRawFileName() + "，ContentLength =" + contentLength);
            // OkHttp gives -1 when the length is unknown. The attempt only succeeds then if the
            // record already knows the total size and the file has reached it; otherwise it fails
            // with -1005.
            if (contentLength <= 0) {
                if (downloadInfo.totalSize > 0 && downloadSize >= downloadInfo.totalSize) {
                    Logger.debug(TAG, downloadInfo.getRawFileName() + "，file download finish1 =" + contentLength);
                    detectFileType(downloadInfo, contentType, location, file);
                    renameDownloadedFile(downloadInfo);
                    return true;
                } else {
                    Logger.debug(TAG, downloadInfo.getRawFileName() + "content length error:return error");
                    errorCode = "-1005";
                    downloadSuccess = false;
                    return false;
                }
            }

            // Total size is the resume offset plus the body length. For example, a 206 at offset
            // 1000 with a 4000-byte body gives 5000; after a 200 the offset is 0, so the total is
            // the body length.
            long totalSize = downloadSize + contentLength;
            if (totalSize > 0 && totalSize != downloadInfo.totalSize) {
                Logger.debug(TAG, downloadInfo.getRawFileName() + ",total size:" + totalSize);
                downloadInfo.totalSize = totalSize;
                // The response's Etag value is stored in posterUrl whenever the total size
                // changes.
                downloadInfo.posterUrl = etag;
                detectFileType(downloadInfo, contentType, location, file);
                taskCallback.updateProgress(-1L);
            }

            BufferedInputStream bufferedStream = null;
            FileOutputStream fos = null;
            int bufferOffset = 0;
            int len = 0;

            try {
                bufferedStream = new BufferedInputStream(bodyStream);
                // Opened in append mode, so bytes land after whatever the range offset already
                // covers on disk.
                fos = new FileOutputStream(file, true);

                long currentReportTime = 0;

                while (true) {

                    // Checked before every read, so a cancel stops the transfer within one read.
                    if (!isRunning()) {
                        Logger.debug(TAG, downloadInfo.getRawFileName() + " Is Cancelled2");
                        break;
                    }

                    // Reads into the unfilled tail of the buffer. Example: reads of 10000 and then
                    // 6384 bytes fill all 16384, and only then is a write made.
                    len = bufferedStream.read(buffer, bufferOffset, buffer.length - bufferOffset);
                    // At end of stream the partly filled remainder is flushed, since full-buffer
                    // writes never cover it.
                    if (len == -1) {
                        if (bufferOffset > 0) {
                            fos.write(buffer, 0, bufferOffset);
                        }

                        IoUtils.closeSilently(bufferedStream);
                        IoUtils.closeSilently(bodyStream);
                        // Syncing the descriptor forces the appended bytes to storage before the
                        // completeness check and rename.
                        FileDescriptor fd = fos.getFD();
                        if (fd != null) {
                            fd.sync();
                        }

                        IoUtils.closeSilently(fos);

                        // Success here depends on the file reaching totalSize, not merely on the
                        // stream ending.
                        success = checkDownloadComplete(downloadInfo, file, response, contentType, location);
                        break;
                    } else {
                        downloadSize += len;
                        // fill the buffer before writing it to the file
                        if (len + bufferOffset < buffer.length) {
                            bufferOffset += len;
                            continue;
                        }

                        // Writes happen only in whole 16384-byte blocks. Progress and speed are
                        // updated at the same points, so they reflect bytes read up to the last
                        // full block.
                        fos.write(buffer, 0, buffer.length);

                        downloadInfo.updateProgress(downloadSize);
                        downloadInfo.finishTime = speedCalculator.calculateSpeed(downloadSize);

                        //add download progress tracker
                        long time = System.currentTimeMillis();
                        // currentReportTime starts at 0, so the first full block notifies the
                        // callback at once, and later ones at most every 2000 ms.
                        if (time - currentReportTime >= 2000) {
                            currentReportTime = time;
                            taskCallback.updateProgress(-1L);
                            if (Logger.DEBUG) {
                                Logger.debug(TAG, downloadInfo.getRawFileName() + ",downloaded size:" + downloadSize + ", " + DownloadUtil.percent(downloadSize, downloadInfo.totalSize) + "%,speed=" + downloadInfo.finishTime + "B/s");
                            }
                        }
                        bufferOffset = 0;
                    }
                }
            } catch (IOException e) {
                Logger.debug(TAG, "download error:" + errorCode + ":" + e.getMessage());

                // A read or write error after the last byte arrived still counts as a finished
                // download.
                if (checkDownloadComplete(downloadInfo, file, response, contentType, location)) {
                    Logger.debug(TAG, "ingore exception:file is finished!!");
                    return true;
                }

                // Disk full and an unwritable save directory return true with downloadSuccess
                // false. If onSuccess then runs, it reports fail(errorCode, true).
                if (!DiskUtil.hasEnoughSpace(downloadInfo.saveDir, 16384L)) {
                    Logger.debug(TAG, "sdcard is full..");
                    errorCode = "-1008";
                    downloadInfo.finishTime = 0;
                    downloadSuccess = false;
                    return true;
                }

                if (!DiskUtil.isDirWritable(downloadInfo.saveDir)) {
                    Logger.debug(TAG, "io exception!");
                    errorCode = "-1007";
                    downloadSuccess = false;
                    downloadInfo.finishTime = 0;
                    return true;
                }

                // Any other I/O error returns false with errorCode unchanged.
                return false;
            } finally {
                IoUtils.closeSilently(bufferedStream);
                IoUtils.closeSilently(bodyStream);
                IoUtils.closeSilently(fos);
            }
            return success;
        } catch (IOException e) {
            Logger.error(TAG, "e=" + e);
            if (NetworkUtil.getActiveNetwork(DownloadManager2.getInstance().getContext()) == null) {
                errorCode = "-1009";
                if (retryCount > 0) {
                    retryCount = -1;
                }
            }

            return false;
        } finally {
            // Closes the body on every exit path so the underlying connection is released; a
            // RuntimeException from close is swallowed.
            if (response != null) {
                try {
                    if (response.body() != null) {
                        response.body().close();
                    }
                } catch (RuntimeException e) {
                    //ignore exception
                }
            }
        }
    }

    private void waitForUrlUpdate(DownloadTask downloadInfo) {
        // Probes with status -1, no content type and length 0 to ask, before any request, whether
        // the task's URL must be refreshed. A refresh is armed only if an updater could be
        // created.
        if (DownloadUrlUpdateHelper.needUrlRefresh(downloadInfo, -1, null, 0)) {
            Logger.debug(TAG, "need update path for " + downloadInfo.url);
            urlUpdater = DownloadUrlUpdateHelper.createUrlUpdater(downloadInfo, this);
            urlUpdating = urlUpdater != null;
            urlUpdateLatch = new CountDownLatch(1);
        }

        // Loops while running and still refreshing. An interrupt is logged and the conditions are
        // checked again, so only cancel or a cleared flag ends the wait.
        while (isRunning() && urlUpdating) {
            try {
                Logger.debug(TAG, "wait for url update...");
                if (urlUpdateLatch != null) {
                    urlUpdateLatch.await();
                }
            } catch (InterruptedException e) {
                Logger.error(TAG, "e " + e);
            } finally {
                Logger.debug(TAG, "end for url update.");
            }
        }
    }


    /**
     * Fills fileExtension only when it is empty or unknown. The MIME type is tried first, then the
     * file's header bytes. An extension that is already known is never overwritten.
     */
    private void detectFileType(DownloadTask downloadInfo, String contentType, String location, File file) {
        if (TextUtils.isEmpty(downloadInfo.fileExtension) || TextUtils.equals(MediaFormat.UNKNOWN.value, downloadInfo.fileExtension)) {
            downloadInfo.fileExtension = MediaFormatDetector.mimeToFormat(contentType).getValue();
            Logger.debug(TAG, "get file type(by content type)=" + downloadInfo.fileExtension);

            if (TextUtils.equals(downloadInfo.fileExtension, MediaFormat.UNKNOWN.value)) {
                downloadInfo.fileExtension = MediaFormatDetector.detectFileFormat(file.getAbsolutePath()).value;
                Logger.debug(TAG, "get file type(by file header)=" + downloadInfo.fileExtension);
            }

        }
    }

    private void renameDownloadedFile(DownloadTask downloadInfo) {
        // No rename for m3u8, "video" or unknown extensions; the file keeps its bare path.
        if (TextUtils.equals("m3u8", downloadInfo.fileExtension)
                || TextUtils.equals("video", downloadInfo.fileExtension)
                || TextUtils.equals(MediaFormat.UNKNOWN.value, downloadInfo.fileExtension)) {
            return;
        }

        File currentFile = new File(downloadInfo.getFullPath());
        // Example: a full path ending in "clip" with extension mp4 becomes "clip.mp4".
        File newFile = new File(downloadInfo.getFullPath() + "." + downloadInfo.fileExtension);

        if (currentFile.renameTo(newFile)) {
            Logger.debug(TAG, "download succ rename filename to:" + newFile);

            // The stored name follows the rename, going to targetFileName when set and to fileName
            // otherwise. If renameTo fails, both names stay as they were.
            if (!TextUtils.isEmpty(downloadInfo.targetFileName)) {
                downloadInfo.targetFileName = downloadInfo.targetFileName + "." + downloadInfo.fileExtension;
            } else {
                downloadInfo.fileName = downloadInfo.fileName + "." + downloadInfo.fileExtension;
            }
        }
    }


    /**
     * Complete means the file length has reached the recorded total size. On success it closes the
     * body, sets progress to the full total, clears the speed held in finishTime, sets the
     * extension, renames the file, notifies the callback and sets downloadSuccess.
     */
    private boolean checkDownloadComplete(DownloadTask downloadInfo, File file, Response response, String contentType, String location) {
        if (file.length() >= downloadInfo.totalSize) {
            try {
                if (response != null && response.body() != null) {
                    response.body().close();
                }
            } catch (RuntimeException e) {
                //ignore exception
            }

            /******文件下载成功处理******/
            Logger.debug(TAG, downloadInfo.getRawFileName() + "，file download finish1 ");

            downloadInfo.updateProgress(downloadInfo.totalSize);
            downloadInfo.finishTime = 0;
            detectFileType(downloadInfo, contentType, location, file);
            renameDownloadedFile(downloadInfo);

            taskCallback.updateProgress(-1L);

            downloadSuccess = true;

            return true;
        }

        return false;
    }

    @Override
    public void onSuccess(DownloadTask downloadInfo) {
        // The buffer is released before reporting; a later attempt gets a new one from
        // shouldRetry.
        buffer = null;
        if (downloadSuccess) {
            Logger.debug(TAG, downloadInfo.getRawFileName() + ",download finish!");
            taskCallback.complete();
        } else {
            Logger.debug(TAG, downloadInfo.getRawFileName() + ",download error，errorCode:" + errorCode);
            taskCallback.fail(errorCode, true);
        }
    }

    @Override
    public long computeDelay(long retryCount) {
        // A fixed 10000 for every retry, whatever retryCount is passed.
        return 10000;
    }

    @Override
    public DownloadTask prepare() {
        return downloadInfo;
    }
}
