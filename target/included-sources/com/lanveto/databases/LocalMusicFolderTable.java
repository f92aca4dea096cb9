package com.lanveto.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanveto.player.model.LocalFileItemModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Stores local music folders in localMusicFolder. Each row holds the folder name, path and video
 * count.
 */
public class LocalMusicFolderTable extends TableItemController<LocalFileItemModel> {

    private final String TABLE_NAME = "localMusicFolder";

    public LocalMusicFolderTable() {
    }

    public LocalMusicFolderTable(Context context) {
        super(context);
    }

    @Override
    String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public boolean insertItem(LocalFileItemModel track) {
        boolean result = false;
        // A null track returns false without opening the database.
        if (track != null) {
            List<LocalFileItemModel> list = new ArrayList<>();
            list.add(track);
            result = insertItem(list);
        }
        return result;
    }

    @Override
    public boolean insertItem(List<LocalFileItemModel> trackList) {
        boolean result = false;
        // A null or empty list returns false. All rows are written in one transaction, and true is
        // returned only once it is marked successful. An exception rolls back the whole batch.
        if (trackList != null && !trackList.isEmpty()) {
            SQLiteDatabasesHelper sqLiteHelper = SQLiteDatabasesHelper.getSQLiteHelper(this.mContext);
            if (sqLiteHelper != null) {
                SQLiteDatabase database = sqLiteHelper.getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();

                    try {
                        ContentValues values = new ContentValues();
                        for (LocalFileItemModel track : trackList) {
                            values.clear();
                            values.put("folderName", track.getFolderName());
                            values.put("folderPath", track.getFolderPath());
                            values.put("videoCount", track.getVideoCount());
                            // _id is not put, so SQLite assigns it. A row that breaks a unique
                            // constraint takes the old row's place.
                            database.replace(TABLE_NAME, null, values);
                        }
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
    public boolean deleteItem(LocalFileItemModel track) {
        return false;
    }

    @Override
    public List<LocalFileItemModel> queryAll() {
        List<LocalFileItemModel> list = new ArrayList<>();
        SQLiteDatabasesHelper sqLiteHelper = SQLiteDatabasesHelper.getSQLiteHelper(this.mContext);
        if (sqLiteHelper != null) {
            SQLiteDatabase database = sqLiteHelper.getReadableDatabase();
            if (database != null) {
                // There is no order by clause, so callers must not rely on the order of the rows.
                Cursor cursor = database.rawQuery("select * from " + TABLE_NAME, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            LocalFileItemModel track = new LocalFileItemModel();
                            track.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                            track.setFolderName(cursor.getString(cursor.getColumnIndex("folderName")));
                            track.setFolderPath(cursor.getString(cursor.getColumnIndex("folderPath")));
                            track.setVideoCount(cursor.getInt(cursor.getColumnIndex("videoCount")));
                            list.add(track);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
        }
        // Always a list, never null. It is empty when the helper or database is unavailable.
        return list;
    }

    @Override
    public boolean deleteItem(List<LocalFileItemModel> tracks) {
        return false;
    }

    @Override
    Class getDBModel() {
        return LocalFileItemModel.class;
    }

}
