/*
 * Resolves where torrent and downloaded files live, deletes a task's files from disk and checks
 * free space. getDownloadDirectory prefers the directory saved in preferences and otherwise falls
 * back to getTorrentDirectory, which builds a TorrentPlayer folder on primary or external storage.
 * The other directory getters are fixed arguments to these two. Deletion runs in two passes: each
 * target is first renamed aside, then removed, and only tasks whose file is gone are returned.
 */
package com.lanveto.download.dialog;

import android.content.Context;
import android.text.TextUtils;

import com.lanveto.download.item.DownloadItem;
import com.lanveto.download.task.DownloadTask;
import com.lanveto.util.PreferenceStore;
import com.daldevik.helper.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadUtil {

    /**
     * When true the primary storage branch of getTorrentDirectory is used, when false the external
     * one.
     */
    public static boolean useExternalStorage = true;

    /**
     * 5 * 1024 * 1024 = 5,242,880 bytes; isLowStorage reports low at or below this value.
     */
    protected static long lowSpaceThreshold = 5 * 1024 * 1024; // 剩余可用空间不超过5兆时视为空间不足

    /**
     * Truncates toward zero, e.g. now=250, max=1000 gives 25. A max of zero or less gives 0
     * instead of dividing, and now greater than max yields more than 100.
     */
    public static int percent(long now, long max) {
        return max <= 0 ? 0 : (int) ((double) now / max * 100d);
    }

    /**
     * Returns null when the chosen storage reports no space. Example: primary "/sdcard" with
     * taskType "BT" gives "/sdcard/TorrentPlayer/BT/". Only the primary branch creates the
     * directory; the external branch returns the path without creating it.
     */
    public static String getTorrentDirectory(Context context ,String taskType) {
        String path = null;
        if (useExternalStorage) {
            if (StorageManager.hasPrimarySpace(context, true)) {
                String primaryPath = StorageManager.getPrimaryPath();

                // Ensures exactly one slash between the storage root and "TorrentPlayer/".
                if (!primaryPath.endsWith("/"))
                    primaryPath += "/";

                if (!TextUtils.isEmpty(taskType)) {
                    path = primaryPath + "TorrentPlayer/" +taskType+"/";
                    FileUtil.createDirectory(path);
                } else {
                    path = primaryPath + "TorrentPlayer/" ;
                    FileUtil.createDirectory(path);
                }
            }
        } else {
            if (StorageManager.hasExternalSpace(context, true)) {
                if (!TextUtils.isEmpty(taskType)) {
                    path = StorageManager.getExternalPath() + "/TorrentPlayer/" + taskType+"/";
                } else {
                    path = StorageManager.getExternalPath() + "/TorrentPlayer/" ;
                }
            }
        }

        return path;
    }


    /**
     * A saved preference "/x" with taskType "subtitles" gives "/x/subtitles" with no trailing
     * slash, and a null taskType gives "/x/". Without a preference, the result is
     * TorrentPlayer/download/<taskType>/, which always ends in a slash, or null when no storage
     * space is available.
     */
    public static String getDownloadDirectory(Context context, String taskType) {
        String downPath = PreferenceStore.getInstance().getString("setting_download_directory", null);

        if (!TextUtils.isEmpty(downPath)) {

            if (!downPath.endsWith("/"))
                downPath += "/";

            downPath = downPath + (taskType == null ? "" : taskType);

            FileUtil.createDirectory(downPath);
        } else {
            if (TextUtils.isEmpty(taskType))
                downPath= getTorrentDirectory(context, "download");
            else{
                downPath = getTorrentDirectory(context, "download/" + taskType);
            }
        }

        return downPath;
    }

    public static String getSubtitleDirectory(Context context) {

        return getDownloadDirectory(context, "subtitles");
    }

    public static String getDefaultDirectory(Context context) {

        return getDownloadDirectory(context, null);
    }
    /**
     * Returns the same value as getDefaultDirectory.
     */
    public static String getRootDirectory(Context context) {

        return getDownloadDirectory(context, null);
    }
    public static String getBtDirectory(Context context) {

        return getTorrentDirectory(context,"BT");
    }


    /**
     * 删除磁盘文件
     *
     * @param tasks
     * @return 成功删除的下载任务
     */
    public static List<DownloadTask> deleteLocalFiles(List<DownloadTask> tasks) {
        Logger.info("DownloadUtil", "+++++++++++start delete local file+++++++++++");
        ArrayList<DownloadTask> succDeleteTasks = new ArrayList<DownloadTask>();

        // Files are collected first and deleted in a second loop, so every rename happens before
        // any recursive delete starts.
        ArrayList<DownloadFileEntry> needDeleteFiles = new ArrayList<DownloadFileEntry>();

        for (DownloadTask task : tasks) {

            // Tasks missing saveDir or fileName are skipped entirely and never appear in the
            // returned list.
            if (!TextUtils.isEmpty(task.saveDir) && !TextUtils.isEmpty(task.fileName)) {
                /* 删除下载临时文件 */
                if(!TextUtils.isEmpty(task.albumId))
                {
                    // Resume cache is named <albumId>.resume inside saveDir and is deleted
                    // directly, without renaming; its result does not affect success.
                    File resumeCacheFile = new File(task.saveDir + File.separator + task.albumId + ".resume");
                    Logger.error("DownloadUtil", resumeCacheFile.exists()+" removeDownloadFile : .resume "+ resumeCacheFile.getAbsolutePath());
                    if (resumeCacheFile.exists()) {
                        Logger.error("DownloadUtil", " removeDownloadFile : .resume " + resumeCacheFile.delete());
                    }
                }

                // The file deleted is built from targetFileName, while the guard above checks
                // fileName.
                File downloadFile = new File(task.saveDir + File.separator + task.targetFileName);

                // The new name appends the current millisecond timestamp digits, e.g. "a.mp4"
                // becomes "a.mp4" followed by those digits.
                File renameFile = new File(downloadFile.getAbsolutePath() + System.currentTimeMillis());

                boolean rename = downloadFile.renameTo(renameFile);

                if (rename) {
                    Logger.info("DownloadUtil", "rename to:" + renameFile.getAbsolutePath());

                    needDeleteFiles.add(new DownloadFileEntry(task, renameFile));
                } else {
                    Logger.info("DownloadUtil", "rename error to:" + renameFile.getAbsolutePath());

                    // If the rename fails, the original path is queued for deletion instead.
                    needDeleteFiles.add(new DownloadFileEntry(task, downloadFile));
                }

            }
        }

        // A task counts as deleted when its file is removed or was already absent.
        for (DownloadFileEntry entry : needDeleteFiles) {
            boolean deleteSucc = deleteEntryFile(entry);

            if (deleteSucc) {

                File savePath = new File(entry.task.getPath());

                // The task's directory is removed only when it is a directory with no entries
                // left.
                if (savePath.isDirectory() && (savePath.list() == null || savePath.list().length == 0))
                    FileUtil.removeFile(savePath);

                succDeleteTasks.add(entry.task);

            }
        }

        Logger.info("DownloadUtil", "need to delete：" + tasks.size() + "\nsucc to delete：" + succDeleteTasks.size());

        return succDeleteTasks;
    }

    /**
     * A null or missing file counts as deleted; otherwise the result is that of the recursive
     * delete.
     */
    public static boolean deleteEntryFile(DownloadFileEntry entry) {

        boolean deleteSucc;

        if (entry.file == null || !entry.file.exists())
            deleteSucc = true;
        else
            deleteSucc = FileUtil.deleteRecursively(entry.file);

        return deleteSucc;
    }

    /**
     * Null item or empty path gives false. A path under neither the primary nor the external root
     * leaves free space at 0, so it is reported as low. The primary root is tested first.
     */
    public static <B extends DownloadItem> boolean isLowStorage(B item) {
        boolean isLow = false;

        if (item != null && !TextUtils.isEmpty(item.getPath())) {
            long freeSpaceSize = 0;
            String savePath = item.getPath();
            String priPath = StorageManager.getPrimaryPath();
            String extPath = StorageManager.getExternalPath();

            if (!TextUtils.isEmpty(priPath) && savePath.startsWith(priPath)) {
                freeSpaceSize = StorageManager.getPrimaryFreeSpace();
            } else if (!TextUtils.isEmpty(extPath) && savePath.startsWith(extPath)) {
                freeSpaceSize = StorageManager.getExternalFreeSpace();
            }

            if (freeSpaceSize <= lowSpaceThreshold) {
                isLow = true;
            }
        }

        return isLow;
    }
}
