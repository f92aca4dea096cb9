/*
 * Downloads apk files through the system DownloadManager into the app's external downloads folder,
 * and opens the installer for an apk that is already there. startDownload checks the request and
 * the storage, then looks for the target file. It either installs that file or clears the package
 * folder and enqueues a new download. Paths are built as root/relativeDir/fileName by
 * getDownloadDir, getSaveDir and getSaveFilePath, which also create missing folders as they go.
 * Results are -1 when nothing started, -2 when an existing file was handled, or else the
 * DownloadManager id.
 */
package com.lanveto.download2;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import com.lanveto.download.dialog.FileMd5;
import com.lanveto.util.PreferenceStore;
import com.daldevik.helper.Logger;

import java.io.File;

public class DownloadHelper {

    /**
     * Returns -1 when the request is invalid, storage is unavailable, the type is not Apk, or
     * enqueueing fails. Returns -2 when the target file exists and either is not an apk or passes
     * verifyAndInstall. Otherwise it returns the DownloadManager id. Example: an existing apk that
     * fails its md5 falls through, its folder is deleted, and a new id is returned.
     */
    public static long startDownload(Context context, DownloadRequest request) {
        long downloadId = -1;

        if (context == null || request == null || !request.isValid() || !isStorageAvailable(context) ) {
            Logger.debug("download", "checkIsHaveDownloadApk = cancel request");
            if (!isStorageAvailable(context)){
                if (context != null){
                }
            }
            return downloadId;
        }

        // An apk already there is installed only if its checksum holds; otherwise it is
        // downloaded again below.
        if (isDownloaded(context, request)) {
            Logger.debug("download", "checkIsHaveDownloadApk = true");
            if (DownloadType.Apk != request.getType() || verifyAndInstall(context, request)) {
                downloadId = -2;
                return downloadId;
            }
        }
        // Only Apk requests are ever enqueued; every other type returns -1 here even when isValid
        // accepted it.
        if (DownloadType.Apk == request.getType()) {
            // The whole apks/packageName folder is removed before downloading, which also drops an
            // earlier apk saved under a different appId or md5.
            deleteExisting(context, request);
            downloadId = enqueueDownload(context, request);
        } else {
            Logger.debug("download", "download type unknown");
        }

        return downloadId;
    }


    /**
     * Starts the package installer on a file URI with FLAG_ACTIVITY_NEW_TASK, so a non-activity
     * context can launch it; a missing handler is ignored.
     */
    private static void openApk(Context context, String file) {
        if (context == null || TextUtils.isEmpty(file))
            return;
        try {
            Uri data = Uri.fromFile(new File(file));
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(data, "application/vnd.android.package-archive");
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {

        }
    }

    /**
     * Renames the target first, with the current time appended, and deletes it under that new
     * name, recursing into subfolders. If the rename fails, it deletes under the original path.
     * Entries that are neither files nor directories are left alone, and delete results are not
     * checked.
     */
    public static void deleteRecursively(File rootFile) {
        if (rootFile != null) {
            File renamedFile = new File(rootFile.getAbsolutePath() + System.currentTimeMillis());
            if (rootFile.renameTo(renamedFile)) {
                rootFile = renamedFile;
            }
            if (rootFile.isDirectory()) {
                File[] files = rootFile.listFiles();
                if (files != null && files.length > 0) {
                    for (int i = 0; i < files.length; i++) {
                        if (files[i].isDirectory()) {
                            deleteRecursively(files[i]);
                        } else if (files[i].isFile()) {
                            files[i].delete();
                        }
                    }
                }
                rootFile.delete();
            } else if (rootFile.isFile()) {
                rootFile.delete();
            }
        }
    }

    /**
     * True only when external storage is mounted, context is non-null and the app-specific
     * downloads folder resolves.
     */
    public static boolean isStorageAvailable(Context context) {
        return (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && context != null && context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) != null);
    }

    public static String getDownloadDir(Context context, DownloadRequest request) {
        String filePath = null;
        final File downloadDir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (downloadDir != null) {
            filePath = downloadDir.getAbsolutePath();
        }
        //filter null file path.
        if (filePath == null) {
            // When the app folder is null, the public Downloads path on external storage is used
            // instead; mkdirs below creates it if missing, and a failure there is not checked.
            filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS;
            Logger.error("download", "download maybe failure,please check sdcard status ");
        }
        File rootDir = new File(filePath);
        if (!rootDir.exists()) {
            rootDir.mkdirs();
        }
        String rootPath = rootDir.getAbsolutePath();
        return rootPath;
    }

    private static long enqueueDownload(Context context, DownloadRequest request) {
        long requestId = -1;

        Logger.debug("download", "execute download task");

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request systemRequest = new DownloadManager.Request(Uri.parse(request.getUrl()));
        systemRequest.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

        if (!TextUtils.isEmpty(request.getTitle())) {
            systemRequest.setTitle(request.getTitle());
        }

        if (!TextUtils.isEmpty(request.getMimeType())) {
            systemRequest.setMimeType(request.getMimeType());
        }

        String rootPath = getDownloadDir(context, request);
        String filePath = getSaveFilePath(context, request);
        Logger.debug("download", "save path = " + filePath);
        // DownloadManager takes a path relative to the app's downloads folder, so the absolute
        // root is stripped. Example: root/apks/pkg/12&ab.apk becomes /apks/pkg/12&ab.apk.
        filePath = filePath.replace(rootPath, "");

        try {
            // setDestinationInExternalFilesDir throws IllegalStateException when the external
            // files folder cannot be found or created; -1 is returned then.
            systemRequest.setDestinationInExternalFilesDir(context, Environment.DIRECTORY_DOWNLOADS, filePath);
        } catch (IllegalStateException e){
            return requestId;
        }

        try {
            requestId = downloadManager.enqueue(systemRequest);
            // The id is stored as a string under ployUpdateIdKey; if enqueue throws, nothing is
            // stored and -1 is returned.
            PreferenceStore.getInstance().setString(PreferenceStore.ployUpdateIdKey, String.valueOf(requestId));
        } catch (IllegalArgumentException e) {

        } catch (Exception e) {

        }
        return requestId;
    }

    /**
     * Checks only that the file exists, while verifyAndInstall checks its content; building the
     * path also creates the save folder.
     */
    private static boolean isDownloaded(Context context, DownloadRequest request) {
        String fileName = getSaveFilePath(context, request);

        File saveFile = new File(fileName);

        return saveFile.exists();
    }

    private static String getSaveDir(Context context, DownloadRequest request) {

        String rootPath = getDownloadDir(context, request);
        String saveDir = null;
        // For non-apk types relativeDir is empty, which gives root/ with a trailing slash; File
        // normalizes this to the root folder itself.
        saveDir = rootPath + "/" + request.getRelativeDir();
        File saveDirFile = new File(saveDir);
        if (!saveDirFile.exists()) {
            saveDirFile.mkdirs();
        }
        return saveDirFile.getAbsolutePath();
    }

    private static String getSaveFilePath(Context context, DownloadRequest request) {
        String saveDir = getSaveDir(context, request);
        return saveDir + "/" + request.getFileName();
    }

    /**
     * When the request has no md5, the checksum is skipped and any existing file is opened. On a
     * mismatch it returns false, and startDownload then deletes the folder and downloads again.
     */
    private static boolean verifyAndInstall(Context context, DownloadRequest request) {
        if (context == null || request == null)
            return false;
        if (!isDownloaded(context, request)) {
            return false;
        }

        String saveFilePath = getSaveFilePath(context, request);

        if (!TextUtils.isEmpty(request.getMd5())) {
            String localMd5 = FileMd5.fileMd5(saveFilePath);
            Logger.debug("download", "server md5 = " + request.getMd5() + "; local md5 = " + localMd5);
            if (!TextUtils.equals(request.getMd5(), localMd5)) {
                Logger.debug("download", "file md5 is invalid");
                return false;
            }
        }
        openApk(context, saveFilePath);
        return true;
    }

    private static void deleteExisting(Context context, DownloadRequest request) {
        String saveDir = getSaveDir(context, request);
        File file = new File(saveDir);
        if (file.exists()) {
            deleteRecursively(file);
        }
    }


}
