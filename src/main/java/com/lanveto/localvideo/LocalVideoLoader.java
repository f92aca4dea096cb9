/*
 * Adds video-specific queries to FileScanner. queryMediaItems groups media store video rows into
 * folders with counts, and loadFolders rebuilds those counts from the cached folder table by
 * listing each folder on disk. saveItems replaces the table on a background thread. register
 * attaches a MediaObserver to the external video collection, and unregister disables and detaches
 * it; unregister does nothing if register never ran.
 */
package com.lanveto.localvideo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.lanveto.databases.LocalVideoFolderTable;
import com.lanveto.player.model.LocalFileItemModel;
import com.lanveto.util.AppGlobals;
import com.lanveto.util.executor.FixedThreadManager;
import com.daldevik.helper.FileTypeUtil;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Loads local video folders from the media store and from the cached folder table,
 * with the number of video files in each folder.
 */
public class LocalVideoLoader extends FileScanner {

    /**
     * A new observer is created on each register call, and unregister acts on the most recent one.
     */
    private MediaObserver contentObserver;

    public LocalVideoLoader(Context context) {
        super(context);
    }

    /**
     * Returns null when media can't be read or the query gives no cursor; otherwise it returns one
     * entry per folder path. The query groups rows by display name, so each row is a name with its
     * count, and those rows are then merged by folder in mapFolder.
     */
    private List<LocalFileItemModel> queryVideoFolders() {
        List<LocalFileItemModel> folders = null;
        if (FileTypeUtil.canReadMedia(context)) {
            String VIDEO_TOTAL = "videoTotal";
            String[] videoFields = new String[]{MediaStore.Video.Media.DISPLAY_NAME,
                    MediaStore.Video.Media.DATA,
                    "COUNT(" + MediaStore.Video.Media.DATA + ") AS " + VIDEO_TOTAL
            };
            // closes the selection early so that a GROUP BY clause can be appended
            String selection = " 0==0) GROUP BY (" + videoFields[0];
            Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = context.getContentResolver();
            Cursor cursor = resolver.query(uri, videoFields, selection, null, null);

            if (cursor != null) {
                int displayNameIndex = cursor.getColumnIndexOrThrow(videoFields[0]);
                int pathIndex = cursor.getColumnIndexOrThrow(videoFields[1]);
                int videoNumIndex = cursor.getColumnIndexOrThrow(VIDEO_TOTAL);
                Map<String, LocalFileItemModel> mapFolder = new HashMap<>(16);
                while (cursor.moveToNext()) {
                    String videoPath = cursor.getString(pathIndex);
                    File file = new File(videoPath);
                    // Rows whose file no longer exists, is not a regular file, or is not a video
                    // are skipped, so stale media store entries aren't counted.
                    if (file.exists() && file.isFile() && isValidName(videoPath)) {
                        LocalFileItemModel localVideoItem = new LocalFileItemModel();
                        String displayName = cursor.getString(displayNameIndex);
                        // A folder's first row takes the display name without its extension as the
                        // folder name and the grouped count from the query.
                        String name = displayName.substring(0, displayName.lastIndexOf("."));
                        localVideoItem.setFolderName(name);
                        String folderPath =
                                videoPath.substring(0, videoPath.lastIndexOf(File.separator));
                        localVideoItem.setFolderPath(folderPath);
                        localVideoItem.setVideoCount(cursor.getInt(videoNumIndex));
                        // A later row for the same folder replaces the entry: its count becomes
                        // the previous count plus one and its name becomes the folder path.
                        // Example: a.mp4 with count 1, then b.mp4, both in /x/v, give one entry
                        // named /x/v with count 2.
                        if (mapFolder.containsKey(folderPath)) {
                            localVideoItem.setVideoCount(mapFolder.get(folderPath).getVideoCount() + 1);
                            localVideoItem.setFolderName(videoPath.substring(0, videoPath.lastIndexOf(File.separator)));
                        }
                        mapFolder.put(folderPath, localVideoItem);
                    }
                }
                cursor.close();
                // Entries come out in HashMap order, so the folders have no fixed order.
                folders = new ArrayList<>();
                for (LocalFileItemModel folder : mapFolder.values()) {
                    folders.add(folder);
                }
            }
        }
        return folders;
    }

    @Override
    public void unregister(Context context) {
        if (contentObserver != null) {
            contentObserver.setEnabled(false);
            ContentResolver resolver = context.getContentResolver();
            resolver.unregisterContentObserver(contentObserver);
        }
    }

    @Override
    public void register(Context context, ChangeListener listener) {
        contentObserver = new MediaObserver(this, listener);
        contentObserver.setEnabled(true);
        ContentResolver resolver = context.getContentResolver();
        // Passing true also reports changes to single video URIs under the external collection,
        // not just to the collection URI itself.
        resolver.registerContentObserver(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, true, contentObserver);
    }

    @Override
    protected List<LocalFileItemModel> loadFolders() {
        // Returns the cached table with entries removed in place when the folder is gone, is not a
        // directory, or holds no video names; the rest get a fresh count. The result may be null
        // or empty when the table has no rows.
        List<LocalFileItemModel> folders = new LocalVideoFolderTable(AppGlobals.getAppContext()).queryAll();
        if (folders != null && !folders.isEmpty()) {
            FilenameFilter videoFilter = new VideoNameFilter(this);
            Iterator<LocalFileItemModel> it = folders.iterator();
            while (it.hasNext()) {
                LocalFileItemModel itemModel = it.next();
                File folderFile = new File(itemModel.getFolderPath());
                String[] videoFiles;
                if (folderFile.exists() && folderFile.isDirectory()) {
                    // The listing counts only direct children whose names pass VideoNameFilter;
                    // subfolders are not searched.
                    videoFiles = folderFile.list(videoFilter);
                } else {
                    it.remove();
                    continue;
                }

                if (videoFiles == null || videoFiles.length == 0) {
                    it.remove();
                    continue;
                }
                itemModel.setVideoCount(videoFiles.length);
            }
        }
        return folders;
    }

    @Override
    protected boolean isValidName(String filePath) {
        return FileTypeUtil.isVideoFile(filePath);
    }

    @Override
    protected List<LocalFileItemModel> queryMediaItems() {
        return queryVideoFolders();
    }

    @Override
    protected void saveItems(List<LocalFileItemModel> items) {
        // The write runs on FixedThreadManager's pool, so this returns before the table is
        // updated.
        FixedThreadManager.getInstance().execute(new SaveItemsTask(this, items));
    }
}
