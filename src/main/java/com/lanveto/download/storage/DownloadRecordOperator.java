/*
 * Maps DownloadTask and TorrentFile objects to and from two SQLite tables, download_tbl and
 * download_torrent, through a DatabaseManager opened in the constructor. Column positions in the
 * two name arrays are the contract: the create statements, toContentValues and the cursor readers
 * all address columns by index, so adding or reordering a column means changing all of them
 * together. Batch writes each run in one transaction that commits only if the loop finishes;
 * exceptions are logged and the method returns its count so far. Torrent rows are tied to a task
 * through its albumId in the aId column.
 */
package com.lanveto.download.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.lanveto.download.item.TaskState;
import com.lanveto.download.dialog.StringUtil;
import com.lanveto.download.task.DownloadTask;
import com.lanveto.download.task.FileType;
import com.lanveto.download.task.StartReason;
import com.lanveto.download.task.TorrentFile;
import com.lanveto.download.task.VideoKind;
import com.daldevik.helper.Logger;

import java.util.ArrayList;
import java.util.List;

public class DownloadRecordOperator {

    private final Context context;
    private DatabaseManager dbManager;

    /**
     * Index i here is cursor column i in getDownloadTasks because this array is passed as the
     * projection; cursorToDownloadTask reads column 0 (_id) into taskType.
     */
    public static final String[] DOWNLOAD_TBL_COLUMNS = {
            "_id",
            "aId",
            "tId",
            "downloadUrl",
            "imgUrl",
            "downloadFileDir",
            "fileName",
            "fileSize",
            "soForSize",
            "videoDuration",
            "paused_reason",
            "display_type",
            "errorCode",
            "status",
            "progress",
            "source",
            "seq",
            "downloadWay",
            "addTime",
            "needdel",
            "etag",
            "btFiles",
            "ytVid",
            "ytCode",
            "type",
            "showName",
            "webUrl",
            "btFilesprogress",
            "endTime",
            "apiStatus",
    };

    /**
     * aId at index 5 holds the owning task's albumId and is the only column getTorrents and
     * deleteTorrents filter on.
     */
    public static final String[] TORRENT_TBL_COLUMNS = {
            "_id",
            "path",
            "item_index",
            "filesize",
            "fileType",
            "aId",
            "savedir"
    };

    /**
     * Only path, item_index, fileType and aId are declared not null; filesize and savedir may be
     * null.
     */
    public static final String CREATE_TORRENT_TABLE = "create table download_torrent"
            + "(" + TORRENT_TBL_COLUMNS[0] + " integer primary key autoincrement,"
            + TORRENT_TBL_COLUMNS[1] + " text not null,"
            + TORRENT_TBL_COLUMNS[2] + " integer not null,"
            + TORRENT_TBL_COLUMNS[3] + " long,"
            + TORRENT_TBL_COLUMNS[4] + " integer not null,"
            + TORRENT_TBL_COLUMNS[5] + " text not null, "
            + TORRENT_TBL_COLUMNS[6] + " text"
            + ");";

    /**
     * aId, tId, downloadUrl, downloadFileDir, display_type, status and downloadWay are not null,
     * so a task with a null albumId, tvId, url or saveDir fails to insert; SQLiteDatabase.insert
     * then returns -1 instead of throwing, which insertDownloads counts.
     */
    public static final String CREATE_DOWNLOAD_TABLE = "create table download_tbl"
            + "(" + DOWNLOAD_TBL_COLUMNS[0] + " integer primary key autoincrement,"
            + DOWNLOAD_TBL_COLUMNS[1] + " text not null,"
            + DOWNLOAD_TBL_COLUMNS[2] + " text not null,"
            + DOWNLOAD_TBL_COLUMNS[3] + " text not null, "
            + DOWNLOAD_TBL_COLUMNS[4] + " text , "
            + DOWNLOAD_TBL_COLUMNS[5] + " text not null, "
            + DOWNLOAD_TBL_COLUMNS[6] + " text , "
            + DOWNLOAD_TBL_COLUMNS[7] + " long , "
            + DOWNLOAD_TBL_COLUMNS[8] + " long , "
            + DOWNLOAD_TBL_COLUMNS[9] + " long , "
            + DOWNLOAD_TBL_COLUMNS[10] + " integer, "
            + DOWNLOAD_TBL_COLUMNS[11] + " integer not null, "
            + DOWNLOAD_TBL_COLUMNS[12] + " text, "
            + DOWNLOAD_TBL_COLUMNS[13] + " integer not null, "
            + DOWNLOAD_TBL_COLUMNS[14] + " integer, "
            + DOWNLOAD_TBL_COLUMNS[15] + " text, "
            + DOWNLOAD_TBL_COLUMNS[16] + " integer, "
            + DOWNLOAD_TBL_COLUMNS[17] + " integer not null, "
            + DOWNLOAD_TBL_COLUMNS[18] + " long, "
            + DOWNLOAD_TBL_COLUMNS[19] + " integer, "
            + DOWNLOAD_TBL_COLUMNS[20] + " text, "
            + DOWNLOAD_TBL_COLUMNS[21] + " text, "
            + DOWNLOAD_TBL_COLUMNS[22] + " text, "
            + DOWNLOAD_TBL_COLUMNS[23] + " integer, "
            + DOWNLOAD_TBL_COLUMNS[24] + " text, "
            + DOWNLOAD_TBL_COLUMNS[25] + " text, "
            + DOWNLOAD_TBL_COLUMNS[26] + " text, "
            + DOWNLOAD_TBL_COLUMNS[27] + " text, "
            + DOWNLOAD_TBL_COLUMNS[28] + " long, "
            + DOWNLOAD_TBL_COLUMNS[29] + " integer"
            + ");";

    /**
     * Opens the writable database during construction, so later calls use dbManager.database
     * directly; if opening failed it stays null.
     */
    public DownloadRecordOperator(Context context) {
        this.context = context;
        this.dbManager = new DatabaseManager(this, this.context);
        this.dbManager.open();
    }

    /**
     * _id is left out, so SQLite assigns it on insert and updates never change it.
     */
    private ContentValues toContentValues(DownloadTask task, String operation) {
        ContentValues values = new ContentValues();
        values.put(DOWNLOAD_TBL_COLUMNS[1], task.albumId);
        values.put(DOWNLOAD_TBL_COLUMNS[2], task.tvId);
        values.put(DOWNLOAD_TBL_COLUMNS[3], task.url);
        values.put(DOWNLOAD_TBL_COLUMNS[4], task.referer);
        values.put(DOWNLOAD_TBL_COLUMNS[5], task.saveDir);
        values.put(DOWNLOAD_TBL_COLUMNS[6], task.fileName);
        values.put(DOWNLOAD_TBL_COLUMNS[7], task.totalSize);
        values.put(DOWNLOAD_TBL_COLUMNS[8], task.startTime);
        values.put(DOWNLOAD_TBL_COLUMNS[9], task.tempSize);
        // Enums are stored by ordinal, so reordering StartReason, VideoKind or TaskState constants
        // changes how existing rows read back.
        values.put(DOWNLOAD_TBL_COLUMNS[10], task.startReason.ordinal());
        values.put(DOWNLOAD_TBL_COLUMNS[11], task.kind.ordinal());

        values.put(DOWNLOAD_TBL_COLUMNS[12], task.displayName);
        values.put(DOWNLOAD_TBL_COLUMNS[13], task.state.ordinal());
        values.put(DOWNLOAD_TBL_COLUMNS[14], task.progress);
        values.put(DOWNLOAD_TBL_COLUMNS[15], task.imageUrl);
        values.put(DOWNLOAD_TBL_COLUMNS[16], task.priority);

        values.put(DOWNLOAD_TBL_COLUMNS[17], task.downloadWay);
        values.put(DOWNLOAD_TBL_COLUMNS[18], task.lastActiveTime);
        values.put(DOWNLOAD_TBL_COLUMNS[19], task.sourceType);
        values.put(DOWNLOAD_TBL_COLUMNS[20], task.posterUrl);
        values.put(DOWNLOAD_TBL_COLUMNS[21], task.infoUrl);

        values.put(DOWNLOAD_TBL_COLUMNS[22], task.sourceUrl);
        values.put(DOWNLOAD_TBL_COLUMNS[23], task.episodeIndex);
        values.put(DOWNLOAD_TBL_COLUMNS[24], task.fileExtension);
        values.put(DOWNLOAD_TBL_COLUMNS[25], task.targetFileName);
        values.put(DOWNLOAD_TBL_COLUMNS[26], task.remark);

        values.put(DOWNLOAD_TBL_COLUMNS[27], task.webUrl);
        values.put(DOWNLOAD_TBL_COLUMNS[28], task.lastSize);
        values.put(DOWNLOAD_TBL_COLUMNS[29], task.resultCode);
        return values;
    }

    /**
     * taskId goes into aId, the column getTorrents and deleteTorrents filter on; insertTorrents
     * passes its albumId here.
     */
    public static ContentValues torrentToContentValues(String taskId, TorrentFile file){
        ContentValues values = new ContentValues();
        values.put(TORRENT_TBL_COLUMNS[1], file.path);
        values.put(TORRENT_TBL_COLUMNS[2], file.index);
        values.put(TORRENT_TBL_COLUMNS[3], file.fileSize);
        values.put(TORRENT_TBL_COLUMNS[4], file.fileType.ordinal());
        values.put(TORRENT_TBL_COLUMNS[5], taskId);
        // savedir is always written as an empty string, and cursorToTorrent never reads it back.
        values.put(TORRENT_TBL_COLUMNS[6], "");
        return values;
    }

    /**
     * Returns the number of files whose insert returned -1, not the number inserted: for 3 files
     * with one constraint failure the result is 1. A null list returns 0 without touching the
     * database. If anything throws, including a null database handle, the transaction ends
     * unmarked and none of the batch is kept.
     */
    public int insertTorrents(String albumId, List<TorrentFile> files) {
        int num = 0;
        // The start time is taken only when Logger.isDebug is set, since only the timing log uses
        // it.
        long currentTimeMillis = Logger.isDebug ? System.currentTimeMillis() : 0L;
        if (files != null) {
            try {
                this.dbManager.beginTransaction();
                int size = files.size();
                for (int i = 0; i < size; i++) {
                    // counts rows that failed to insert
                    if (this.dbManager.database.insert("download_torrent", null, torrentToContentValues(albumId, files.get(i))) == -1) {
                        num++;
                    }
                }
                // Reached only when every insert returned without throwing; otherwise
                // endTransaction rolls the batch back.
                this.dbManager.markTransactionSuccessful();
            } catch (Exception e) {
                Logger.debug("DownloadRecordOperatorExt", "Exception in deleteDownloadRecordByWhereCondition: " + e);
            } finally {
                // Running endTransaction in finally keeps every beginTransaction paired, on
                // success and on failure.
                this.dbManager.endTransaction();
                if (Logger.isDebug) {
                    Logger.debug("DownloadRecordOperatorExt", "updateDownloads use Time:" + (System.currentTimeMillis() - currentTimeMillis));
                }
            }
        }
        return num;
    }

    /**
     * Reads positions 1 to 4 in TORRENT_TBL_COLUMNS order, so the cursor must come from a query
     * with that projection; aId and savedir are not read back.
     */
    public static TorrentFile cursorToTorrent(Cursor cursor){
        TorrentFile torrentFile = new TorrentFile();
        torrentFile.path = cursor.getString(1);
        torrentFile.index = cursor.getInt(2);
        torrentFile.fileSize = cursor.getLong(3);
        torrentFile.fileType = FileType.values()[StringUtil.toInt(cursor.getInt(4), FileType.UknowType.ordinal())];
        return torrentFile;
    }

    /**
     * Builds a task from a row read with DOWNLOAD_TBL_COLUMNS as the projection, entirely by
     * column index. Columns 3 to 6 (url, referer, saveDir, fileName) go through
     * StringUtil.valueOrDefault, while the other text columns are taken as returned and may be
     * null.
     */
    public static DownloadTask cursorToDownloadTask(Cursor cursor) {
        DownloadTask downloadRecord;
        String albumId = cursor.getString(1);
        String tvId = cursor.getString(2);
        downloadRecord = new DownloadTask(albumId, tvId);

        downloadRecord.taskType = cursor.getInt(0);
        downloadRecord.url = StringUtil.valueOrDefault(cursor.getString(3), "");
        downloadRecord.referer = StringUtil.valueOrDefault(cursor.getString(4), "");
        downloadRecord.saveDir = StringUtil.valueOrDefault(cursor.getString(5), "");
        downloadRecord.fileName = StringUtil.valueOrDefault(cursor.getString(6), "");
        downloadRecord.totalSize = cursor.getLong(7);
        downloadRecord.startTime = cursor.getLong(8);
        downloadRecord.tempSize = cursor.getLong(9);
        downloadRecord.startReason = StartReason.values()[StringUtil.toInt(cursor.getInt(10), StartReason.MANUALLY.ordinal())];
        downloadRecord.kind = VideoKind.values()[StringUtil.toInt(cursor.getInt(11), VideoKind.SINGLE_EPISODE.ordinal())];
        downloadRecord.displayName = cursor.getString(12);
        downloadRecord.state = TaskState.values()[StringUtil.toInt(cursor.getInt(13), TaskState.WAITING.ordinal())];
        downloadRecord.progress = cursor.getInt(14);
        downloadRecord.imageUrl = cursor.getString(15);
        downloadRecord.priority = cursor.getInt(16);
        downloadRecord.downloadWay = cursor.getInt(17);
        downloadRecord.lastActiveTime = cursor.getLong(18);
        downloadRecord.sourceType = cursor.getInt(19);
        downloadRecord.posterUrl = cursor.getString(20);
        downloadRecord.infoUrl = cursor.getString(21);
        downloadRecord.sourceUrl = cursor.getString(22);
        downloadRecord.episodeIndex = cursor.getInt(23);
        downloadRecord.fileExtension = cursor.getString(24);
        downloadRecord.targetFileName = cursor.getString(25);
        // Runs after fileName was read from column 6, so an empty target takes that stored name.
        if(TextUtils.isEmpty(downloadRecord.targetFileName)) {
            downloadRecord.targetFileName = downloadRecord.fileName;
        }
        downloadRecord.remark = cursor.getString(26);
        downloadRecord.webUrl = cursor.getString(27);
        downloadRecord.lastSize = cursor.getLong(28);
        downloadRecord.resultCode = cursor.getInt(29);
        return downloadRecord;

    }

    /**
     * Reads every row with no filter or ordering; a closed or failed database gives an empty list.
     * The distinct flag drops nothing because _id is in the projection. The cursor is closed in
     * finally even when a row conversion throws, and that exception then propagates to the caller.
     */
    public List<DownloadTask> getDownloadTasks() {        
        long currentTimeMillis = System.currentTimeMillis();
        List<DownloadTask> mList = new ArrayList<>();
        Cursor query = this.dbManager.query("download_tbl", DOWNLOAD_TBL_COLUMNS,
                null,
                null,
                null);

        if (query != null) {
            try {
                for (; query.moveToNext(); ) {
                    mList.add(cursorToDownloadTask(query));
                }
            } finally {
                query.close();
            }
        }

        Logger.debug("DownloadRecordOperatorExt", "getDownloadObjects size：" + mList.size() + " and use Time:" + (System.currentTimeMillis() - currentTimeMillis));
        return mList;
    }

    /**
     * Returns the torrent rows whose aId equals albumId, in no set order; an empty list means no
     * rows or a failed query.
     */
    public List<TorrentFile> getTorrents(String albumId) {
        long currentTimeMillis = System.currentTimeMillis();
        List<TorrentFile> mList = new ArrayList<>();
        Cursor query = this.dbManager.query("download_torrent", TORRENT_TBL_COLUMNS,
                TORRENT_TBL_COLUMNS[5] + "=? ",
                new String[]{albumId},
                null);

        if (query != null) {
            try {
                for (; query.moveToNext(); ) {
                    mList.add(cursorToTorrent(query));
                }
            } finally {
                query.close();
            }
        }

        Logger.debug("DownloadRecordOperatorExt", "getDownloadObjects size：" + mList.size() + " and use Time:" + (System.currentTimeMillis() - currentTimeMillis));
        return mList;
    }

    /**
     * Deletes each task's torrent rows, then its download_tbl row matched on both tvId and
     * albumId, in one outer transaction. deleteTorrents begins its own transaction on the same
     * connection, which Android nests inside this one, so nothing commits until the outer
     * endTransaction. A null element throws, skipping markTransactionSuccessful and rolling back
     * the whole batch. num counts deletes that removed exactly one row and is only logged.
     */
    public void deleteDownloads(List<DownloadTask> list) {
        int num = 0;
        long currentTimeMillis = System.currentTimeMillis();
        if (list != null) {
            try {
                this.dbManager.beginTransaction();
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    deleteTorrents(list.get(i).albumId);
                    if (this.dbManager.delete("download_tbl", DOWNLOAD_TBL_COLUMNS[2] + "=? and " + DOWNLOAD_TBL_COLUMNS[1] + "=? ", new String[]{list.get(i).tvId, list.get(i).albumId}) == 1) {
                        num++;
                    }
                }
                this.dbManager.markTransactionSuccessful();
            } catch (Exception e) {
                Logger.debug("DownloadRecordOperatorExt", "Exception in deleteDownloadRecordByWhereCondition: " + e);
            } finally {
                this.dbManager.endTransaction();
                Logger.debug("DownloadRecordOperatorExt", "deleteDownloads delete:" + num);
                Logger.debug("DownloadRecordOperatorExt", "deleteDownloads use Time:" + (System.currentTimeMillis() - currentTimeMillis));
            }
        }
    }

    /**
     * Same counting as insertTorrents: the result is the number of failed inserts. Each insert
     * creates a new row with a fresh _id, so inserting a task that is already stored adds a second
     * row rather than replacing it.
     */
    public int insertDownloads(List<DownloadTask> downloadRecords) {
        int num = 0;
        long currentTimeMillis = Logger.isDebug ? System.currentTimeMillis() : 0L;
        if (downloadRecords != null) {
            try {
                this.dbManager.beginTransaction();
                int size = downloadRecords.size();
                for (int i = 0; i < size; i++) {
                    if (this.dbManager.database.insert("download_tbl", null, toContentValues(downloadRecords.get(i), "updateOrAddDownloadRecord")) == -1) {
                        num++;
                    }
                }
                this.dbManager.markTransactionSuccessful();
            } catch (Exception e) {
                Logger.debug("DownloadRecordOperatorExt", "Exception in deleteDownloadRecordByWhereCondition: " + e);
            } finally {
                this.dbManager.endTransaction();
                if (Logger.isDebug) {
                    Logger.debug("DownloadRecordOperatorExt", "updateDownloads use Time:" + (System.currentTimeMillis() - currentTimeMillis));
                }
            }
        }
        return num;
    }

    /**
     * Deletes every torrent row for albumId inside its own transaction; called alone it commits at
     * once, and called from deleteDownloads it joins that batch.
     */
    public void deleteTorrents(String albumId){
        long currentTimeMillis = System.currentTimeMillis();
        try {
            this.dbManager.beginTransaction();
            this.dbManager.delete("download_torrent",
                    TORRENT_TBL_COLUMNS[5] + "=? ",
                    new String[]{albumId});
            this.dbManager.markTransactionSuccessful();
        } catch (Exception e) {
            Logger.debug("DownloadRecordOperatorExt", "Exception in deleteDownloadRecordByWhereCondition: " + e);
        } finally {
            this.dbManager.endTransaction();
        }
        Logger.debug("DownloadRecordOperatorExt", "deleteDownloads use Time:" + (System.currentTimeMillis() - currentTimeMillis));
    }

    /**
     * Rewrites every mapped column of the row matching both tvId and albumId, all inside one
     * transaction; a task with no stored row matches nothing and is not inserted.
     */
    public int updateDownloads(List<DownloadTask> downloadRecords) {
        int num = 0;
        long currentTimeMillis = System.currentTimeMillis();
        if (downloadRecords != null) {
            try {
                this.dbManager.beginTransaction();
                int size = downloadRecords.size();
                for (int i = 0; i < size; i++) {
                    if (this.dbManager.database.update("download_tbl", toContentValues(downloadRecords.get(i), "updateDownloadRecord"), DOWNLOAD_TBL_COLUMNS[2] + "=? and " + DOWNLOAD_TBL_COLUMNS[1] + "=? ", new String[]{downloadRecords.get(i).tvId, downloadRecords.get(i).albumId}) == -1) {
                        num++;
                    }
                }
                this.dbManager.markTransactionSuccessful();
            } catch (Exception e) {
                Logger.debug("DownloadRecordOperatorExt", "Exception in deleteDownloadRecordByWhereCondition: " + e);
            } finally {
                this.dbManager.endTransaction();
                if (Logger.isDebug) {
                    Logger.debug("DownloadRecordOperatorExt", "updateDownloadRecord use Time:" + (System.currentTimeMillis() - currentTimeMillis));
                }
            }
        }
        return num;
    }


}
