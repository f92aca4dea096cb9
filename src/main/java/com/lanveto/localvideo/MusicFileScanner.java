/*
 * Music variant of FileScanner. It finds folders holding audio either from a grouped media-store
 * query or from the saved music-folder table, keeps only saved folders that still exist and still
 * hold audio, and writes the current list back to that table. It also registers a MediaObserver on
 * external audio content so that the caller's ChangeListener hears of media-store changes. The
 * audio count is kept in the video-count field shared with the other scanners.
 */
package com.lanveto.localvideo;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.lanveto.util.AppGlobals;
import com.lanveto.util.executor.AbstractThreadManager;
import com.lanveto.util.executor.FixedThreadManager;
import com.lanveto.databases.LocalMusicFolderTable;
import com.lanveto.player.model.LocalFileItemModel;
import com.daldevik.helper.FileTypeUtil;
import com.daldevik.helper.Logger;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class MusicFileScanner extends FileScanner {
    /**
     * Each register replaces this field, and unregister removes only the observer that the field
     * holds at that moment.
     */
    private MediaObserver observer;

    public MusicFileScanner(Context context) {
        super(context);
    }

    private List<LocalFileItemModel> queryMusicItems() {
        List<LocalFileItemModel> folders = null;
        // Without storage access the method returns null, which publishMediaFolders turns into an
        // empty list.
        if (FileTypeUtil.hasStorageAccess(context)) {
            String[] projection = {
                    MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.AudioColumns.DATA,
                    "COUNT(" + MediaStore.MediaColumns.DATA + ") AS " + "audioTotal"
            };
            // The selection string is written to sit inside the provider's WHERE parentheses, so
            // the clause reads (0==0) GROUP BY (title). The result is one row per title, where
            // DATA comes from one of its rows and audioTotal counts the rows that share the title.
            ContentResolver resolver = context.getContentResolver();
            // GROUP BY SQL 语句常与聚合函数一同使用
            Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                    " 0==0) GROUP BY (" + MediaStore.Audio.Media.TITLE, null,
                    null);
            // A null cursor also leaves folders null.
            if (cursor != null) {
                // getColumnIndexOrThrow throws IllegalArgumentException if a column is missing
                // from the result.
                int nameIndex = cursor.getColumnIndexOrThrow(projection[0]);
                int dataIndex = cursor.getColumnIndexOrThrow(projection[1]);
                int audioTotalIndex = cursor.getColumnIndexOrThrow("audioTotal");
                // keyed by parent folder path
                Map<String, LocalFileItemModel> folderMap = new HashMap<>(16);
                while (cursor.moveToNext()) {
                    String audioPath = cursor.getString(dataIndex);
                    String title = cursor.getString(nameIndex);
                    File file = new File(audioPath);
                    // Rows are skipped unless the path is an existing regular file and the path
                    // passes isValidName.
                    if (!file.exists() || !file.isFile() || !isValidName(audioPath)) {
                        continue;
                    }
                    LocalFileItemModel item = new LocalFileItemModel();
                    item.setFolderName(title);
                    // Everything before the last separator. Example: "/sdcard/Music/a.mp3" gives
                    // "/sdcard/Music".
                    String parentPath = audioPath.substring(0, audioPath.lastIndexOf(File.separator));
                    item.setFolderPath(parentPath);
                    item.setVideoCount(cursor.getInt(audioTotalIndex));
                    // Trace: the first title in /sdcard/Music with audioTotal 2 stores count 2
                    // under its title. A second title there makes a new item with count 2+1=3,
                    // named "/sdcard/Music", which replaces the first in the map. A folder's final
                    // count is its first row's audioTotal plus one for each further title.
                    if (folderMap.containsKey(parentPath)) { // 存就更新
                        int current = folderMap.get(parentPath).getVideoCount();
                        item.setVideoCount(current + 1);
                        item.setFolderName(audioPath.substring(0, audioPath.lastIndexOf(File.separator)));
                    }
                    folderMap.put(parentPath, item);
                }
                cursor.close();
                // The order follows HashMap iteration, not query order.
                folders = new ArrayList<>();
                for (LocalFileItemModel folder : folderMap.values()) {
                    folders.add(folder);
                }
            }
        }
        return folders;
    }

    @Override
    public void unregister(Context context) {
        Logger.error("joyisn", "MusicFileScanImpl  unRegisterContentObserver");
        if (observer != null) {
            // Disabling first turns any onChange still queued on the observer's handler into a
            // no-op.
            observer.setEnabled(false);
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    @Override
    public void register(Context context, ChangeListener listener) {
        Logger.error("joyisn", "MusicFileScanImpl  registerContentObserber");
        // MediaObserver builds its Handler on the calling thread, so register must run on a looper
        // thread.
        observer = new MediaObserver(this, listener);
        observer.setEnabled(true);
        // With notifyForDescendants true, changes to item URIs under the audio collection also
        // trigger onChange.
        context.getContentResolver().registerContentObserver(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                true, observer);
    }

    @Override
    protected List<LocalFileItemModel> loadFolders() {
        List<LocalFileItemModel> folders = new LocalMusicFolderTable(AppGlobals.getAppContext()).queryAll();
        // A null or empty result is returned as is, and publishSavedFolders then clears the list.
        if (folders == null || folders.isEmpty()) {
            return folders;
        }
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return FileTypeUtil.isAudioFile(name);
            }
        };
        // Iterator.remove drops stale entries during the walk. Removing through the list itself
        // would throw ConcurrentModificationException.
        Iterator<LocalFileItemModel> iterator = folders.iterator(); // 检测视频数量
        while (iterator.hasNext()) {
            LocalFileItemModel folder = iterator.next();
            File file = new File(folder.getFolderPath());

            if (file.exists() && file.isDirectory()) {
                // Only direct children are counted. Example: a saved folder with 4 names that
                // isAudioFile accepts and 2 that it rejects gets count 4.
                String[] audioFiles = file.list(filter);
                // list returns null on an I/O error, and both null and empty drop the folder.
                if (audioFiles == null || audioFiles.length == 0) {
                    iterator.remove();
                } else {
                    folder.setVideoCount(audioFiles.length);
                }
            } else {
                iterator.remove();
            }
        }

        return folders;
    }

    @Override
    protected boolean isValidName(String name) {
        return FileTypeUtil.isAudioFile(name);
    }

    @Override
    protected List<LocalFileItemModel> queryMediaItems() {
        return queryMusicItems();
    }

    @Override
    protected void saveItems(final List<LocalFileItemModel> items) {
        // runAction(3) calls this on the caller's thread, so the table work is pushed to the pool.
        FixedThreadManager.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                AbstractThreadManager.lowerThreadPriority();
                LocalMusicFolderTable table = new LocalMusicFolderTable(AppGlobals.getAppContext());
                // Clear then insert, so the table ends up holding exactly the list as read when
                // the job runs; an empty list leaves the table empty.
                table.clearTable();
                table.insertItem(items);
            }
        });
    }
}
