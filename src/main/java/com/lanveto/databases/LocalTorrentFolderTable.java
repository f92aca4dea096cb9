/*
 * Saves and lists local torrent folders in the localTorrentFolder table as LocalFileItemModel
 * objects with name, path and video count, using the same row layout as LocalMusicFolderTable. The
 * single insert wraps its folder in a list for the batch insert, which writes all folders in one
 * transaction. queryAll returns every row.
 */
package com.lanveto.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanveto.player.model.LocalFileItemModel;

import java.util.ArrayList;
import java.util.List;

public class LocalTorrentFolderTable extends TableItemController<LocalFileItemModel> {

    private final String TABLE_NAME = "localTorrentFolder";

    public LocalTorrentFolderTable() {
    }

    public LocalTorrentFolderTable(Context context) {
        super(context);
    }

    @Override
    String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public boolean insertItem(LocalFileItemModel folder) {
        boolean result = false;
        // A null folder returns false without opening the database.
        if (folder != null) {
            List<LocalFileItemModel> list = new ArrayList<>();
            list.add(folder);
            result = insertItem(list);
        }
        return result;
    }

    /**
     * Returns true only after the transaction commits; a null or empty list, a null helper or a
     * null database gives false and writes nothing.
     */
    @Override
    public boolean insertItem(List<LocalFileItemModel> folders) {
        boolean result = false;
        if (folders != null && !folders.isEmpty()) {
            SQLiteDatabasesHelper sqLiteHelper = SQLiteDatabasesHelper.getSQLiteHelper(this.mContext);
            if (sqLiteHelper != null) {
                SQLiteDatabase database = sqLiteHelper.getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();

                    try {
                        // The same ContentValues object is cleared and refilled per folder; _id is
                        // left out, so the table assigns it.
                        ContentValues values = new ContentValues();
                        for (LocalFileItemModel folder : folders) {
                            values.clear();
                            values.put("folderName", folder.getFolderName());
                            values.put("folderPath", folder.getFolderPath());
                            values.put("videoCount", folder.getVideoCount());
                            // replace runs INSERT OR REPLACE, so a row clashing on a unique
                            // constraint is replaced by the new values rather than rejected.
                            database.replace(TABLE_NAME, null, values);
                        }
                        // Commit happens only when the loop completes; if it throws, this line is
                        // skipped and endTransaction in finally discards the whole batch.
                        database.setTransactionSuccessful();
                        result = true;
                    } finally {
                        database.endTransaction();
                    }
                }
            }
        }
        return result;
    }

    @Override
    public boolean deleteItem(LocalFileItemModel folder) {
        return false;
    }

    /**
     * Reads every row without ORDER BY, so the order is whatever SQLite scans; the list is empty,
     * never null, when the helper, database or cursor is null.
     */
    @Override
    public List<LocalFileItemModel> queryAll() {
        List<LocalFileItemModel> list = new ArrayList<>();
        SQLiteDatabasesHelper sqLiteHelper = SQLiteDatabasesHelper.getSQLiteHelper(this.mContext);
        if (sqLiteHelper != null) {
            SQLiteDatabase database = sqLiteHelper.getReadableDatabase();
            if (database != null) {
                Cursor cursor = database.rawQuery("select * from " + TABLE_NAME, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            LocalFileItemModel folder = new LocalFileItemModel();
                            // getColumnIndex returns -1 for an absent column instead of throwing.
                            folder.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                            folder.setFolderName(cursor.getString(cursor.getColumnIndex("folderName")));
                            folder.setFolderPath(cursor.getString(cursor.getColumnIndex("folderPath")));
                            folder.setVideoCount(cursor.getInt(cursor.getColumnIndex("videoCount")));
                            list.add(folder);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
        }
        return list;
    }

    @Override
    public boolean deleteItem(List<LocalFileItemModel> folders) {
        return false;
    }

    /**
     * Model class reported to TableItemController for this table.
     */
    @Override
    Class getDBModel() {
        return LocalFileItemModel.class;
    }

}
