/*
 * Stores favorite videos as rows of the youTubeVideo table and reads them back as FavoriteModel
 * objects. The single-item insert and delete wrap the item in a list and pass it to the list
 * overloads. Those overloads run every row in one transaction, so a failure leaves none of them
 * written. The video type is saved as its enum name and parsed back with VideoType.valueOf, so
 * both queries skip rows whose stored name matches no constant. Each database path first obtains
 * SQLiteDatabasesHelper for mContext and does nothing when the helper or database is null.
 */
package com.lanveto.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanveto.player.model.FavoriteModel;
import com.lanveto.player.model.VideoType;
import com.daldevik.helper.Logger;

import java.util.ArrayList;
import java.util.List;

public class FavoriteTable extends TableItemController<FavoriteModel> {

    /**
     * Table name used by every SQL call here; the queries concatenate it into raw SQL, while
     * replace and delete pass it as the table argument.
     */
    private final String TABLE_NAME = "youTubeVideo";

    FavoriteTable() {
    }

    public FavoriteTable(Context context) {
        super(context);
    }

    @Override
    String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public boolean insertItem(FavoriteModel favorite) {
        boolean result = false;
        // TextUtils.isEmpty is true for both null and "", so a null favorite or a missing
        // videoPath returns false without touching the database; deletion by path depends on
        // videoPath being present.
        if (favorite != null && !TextUtils.isEmpty(favorite.getVideoPath())) {
            List<FavoriteModel> list = new ArrayList<>();
            list.add(favorite);
            result = insertItem(list);
        }
        return result;
    }

    /**
     * Returns true only when the transaction commits; a null or empty list, a null helper or a
     * null database returns false with nothing written.
     */
    @Override
    public boolean insertItem(List<FavoriteModel> list) {
        boolean result = false;
        if (list != null && !list.isEmpty()) {
            SQLiteDatabasesHelper sqLiteHelper = SQLiteDatabasesHelper.getSQLiteHelper(this.mContext);
            if (sqLiteHelper != null) {
                SQLiteDatabase database = sqLiteHelper.getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();

                    try {
                        // One ContentValues object is reused for every row, and clearing it at the
                        // top of each pass makes every row start from an empty set.
                        ContentValues values = new ContentValues();
                        for (FavoriteModel favoriteModel : list) {
                            values.clear();
                            values.put("videoPath", favoriteModel.getVideoPath());
                            values.put("style", favoriteModel.getStyle());
                            // Stores the enum constant's name, so a constant named X is saved as
                            // the text X for valueOf to read back; a null video type throws here
                            // and rolls the whole batch back.
                            values.put("videoType", favoriteModel.getVideoType().name());
                            values.put("vr", favoriteModel.getVr());
                            values.put("source", favoriteModel.getSource());
                            values.put("videoImg", favoriteModel.getVideoImg());
                            values.put("videoName", favoriteModel.getVideoName());
                            // 以下为video的 附属属性
                            values.put("videoId", favoriteModel.getVideoId());
                            values.put("videoTvId", favoriteModel.getVideoTvId());
                            values.put("videoTvName", favoriteModel.getVideoTvName());
                            values.put("duration", favoriteModel.getDuration());
                            values.put("director", favoriteModel.getDirector());
                            values.put("star", favoriteModel.getStar());
                            values.put("score", favoriteModel.getScore());
                            values.put("clazz", favoriteModel.getClazz());
                            values.put("writer", favoriteModel.getWriter());
                            values.put("currentUpdateEpisode", favoriteModel.getCurrentUpdateEpisode());
                            values.put("totalEpisode", favoriteModel.getTotalEpisode());
                            values.put("updateRate", favoriteModel.getUpdateRate());
                            values.put("year", favoriteModel.getYear());
                            // replace issues INSERT OR REPLACE, so a row that clashes on a unique
                            // constraint is deleted and the new one inserted; _id is never put, so
                            // the table assigns it.
                            database.replace(TABLE_NAME, null, values);
                        }
                        // Marking success before endTransaction is what commits; if anything in
                        // the loop throws, this line is skipped, endTransaction in finally rolls
                        // back every row of the batch, and the exception reaches the caller.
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

    /**
     * Wraps a non-null model in a one-element list and hands it to the list overload.
     */
    @Override
    public boolean deleteItem(FavoriteModel model) {
        if (model != null) {
            List<FavoriteModel> list = new ArrayList<>();
            list.add(model);
            deleteItem(list);
        }
        return false;
    }

    @Override
    public boolean deleteItem(List<FavoriteModel> list) {
        if (list != null && !list.isEmpty()) {
            SQLiteDatabasesHelper sqLiteHelper = SQLiteDatabasesHelper.getSQLiteHelper(mContext);
            if (sqLiteHelper != null) {
                SQLiteDatabase database = sqLiteHelper.getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();
                    try {
                        for (FavoriteModel model : list) {
                            // A negative _id, such as the default -1 of a model built in memory,
                            // means no row id is known, so the row is matched by videoPath; a
                            // model read by queryAll carries its row id, for example 7, and is
                            // deleted with _id = 7.
                            if (model.get_id() < 0) {
                                database.delete(TABLE_NAME, "videoPath = ?", new String[]{model.getVideoPath()});
                            } else {
                                database.delete(TABLE_NAME, "_id = ?", new String[]{String.valueOf(model.get_id())});
                            }
                        }
                        // All deletions in the list commit together here, or none of them do if a
                        // delete call throws.
                        database.setTransactionSuccessful();
                    } finally {
                        database.endTransaction();
                    }
                }
            }
        }
        return false;
    }

    /**
     * Returns every row, highest _id first, as a fully filled FavoriteModel; the list is empty
     * rather than null when the helper, database or cursor is null or the table has no rows.
     */
    @Override
    public List<FavoriteModel> queryAll() {
        List<FavoriteModel> list = new ArrayList<>();
        SQLiteDatabasesHelper sqLiteHelper = SQLiteDatabasesHelper.getSQLiteHelper(this.mContext);
        if (sqLiteHelper != null) {
            SQLiteDatabase database = sqLiteHelper.getReadableDatabase();
            if (database != null) {
                // 按 _id 从大到小排序
                String sqlString = "select * from " + TABLE_NAME + " order by _id desc";
                if (Logger.enabled) {
                    Logger.info("database", "queryAll =  " + sqlString);
                }
                Cursor cursor = database.rawQuery(sqlString, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            // getColumnIndexOrThrow throws IllegalArgumentException when the
                            // column is absent, where getColumnIndex would return -1.
                            String type = cursor.getString(cursor.getColumnIndexOrThrow("videoType"));
                            VideoType videoType;
                            try {
                                // A stored name that matches no constant makes valueOf throw;
                                // continue inside the do-while jumps to the moveToNext condition,
                                // so only that row is skipped and reading goes on.
                                videoType = VideoType.valueOf(type);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                                continue;
                            }
                            if (videoType == null) {
                                if (Logger.enabled) {
                                    Logger.warn("database", "playRecordTable parse videoType fail for " + type);
                                }
                            } else {
                                // FavoriteModel takes its type in the constructor, so the type
                                // must be parsed before the other columns are copied in.
                                FavoriteModel model = new FavoriteModel(videoType);
                                model.set_id(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                                model.setStyle(cursor.getInt(cursor.getColumnIndexOrThrow("style")));
                                model.setVideoPath(cursor.getString(cursor.getColumnIndexOrThrow("videoPath")));
                                model.setVideoImg(cursor.getString(cursor.getColumnIndexOrThrow("videoImg")));
                                model.setDuration(cursor.getString(cursor.getColumnIndexOrThrow("duration")));
                                model.setSource(cursor.getString(cursor.getColumnIndexOrThrow("source")));
                                model.setDirector(cursor.getString(cursor.getColumnIndexOrThrow("director")));
                                model.setStar(cursor.getString(cursor.getColumnIndexOrThrow("star")));
                                model.setWriter(cursor.getString(cursor.getColumnIndexOrThrow("writer")));
                                model.setClazz(cursor.getString(cursor.getColumnIndexOrThrow("clazz")));
                                model.setScore(cursor.getString(cursor.getColumnIndexOrThrow("score")));
                                model.setCurrentUpdateEpisode(cursor.getString(cursor.getColumnIndexOrThrow("currentUpdateEpisode")));
                                model.setTotalEpisode(cursor.getString(cursor.getColumnIndexOrThrow("totalEpisode")));
                                model.setYear(cursor.getString(cursor.getColumnIndexOrThrow("year")));
                                model.setUpdateRate(cursor.getString(cursor.getColumnIndexOrThrow("updateRate")));
                                model.setVr(cursor.getInt(cursor.getColumnIndexOrThrow("vr")));
                                model.setVideoName(cursor.getString(cursor.getColumnIndexOrThrow("videoName")));
                                model.setVideoId(cursor.getString(cursor.getColumnIndexOrThrow("videoId")));
                                model.setVideoTvId(cursor.getString(cursor.getColumnIndexOrThrow("videoTvId")));
                                model.setVideoTvName(cursor.getString(cursor.getColumnIndexOrThrow("videoTvName")));
                                list.add(model);
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
        }
        return list;
    }

    /**
     * Lighter form of queryAll that selects only _id, videoType and videoPath, with the same order
     * and the same skipping of unparseable types; other fields keep FavoriteModel's defaults,
     * which is enough for deleteItem since it reads only _id and videoPath.
     */
    public List<FavoriteModel> querySimple() {
        List<FavoriteModel> list = new ArrayList<>();
        SQLiteDatabasesHelper sqLiteHelper = SQLiteDatabasesHelper.getSQLiteHelper(this.mContext);
        if (sqLiteHelper != null) {
            SQLiteDatabase database = sqLiteHelper.getReadableDatabase();
            if (database != null) {
                // 按 _id 从大到小排序
                String sqlString = "select _id, videoType, videoPath from " + TABLE_NAME + " order by _id desc";
                if (Logger.enabled) {
                    Logger.info("database", "queryAll =  " + sqlString);
                }
                Cursor cursor = database.rawQuery(sqlString, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            String type = cursor.getString(cursor.getColumnIndexOrThrow("videoType"));
                            VideoType videoType;
                            try {
                                videoType = VideoType.valueOf(type);
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                                continue;
                            }
                            if (videoType == null) {
                                if (Logger.enabled) {
                                    Logger.warn("database", "playRecordTable parse videoType fail for " + type);
                                }
                            } else {
                                FavoriteModel model = new FavoriteModel(videoType);
                                model.set_id(cursor.getInt(cursor.getColumnIndexOrThrow("_id")));
                                model.setVideoPath(cursor.getString(cursor.getColumnIndexOrThrow("videoPath")));
                                list.add(model);
                            }
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
        }
        return list;
    }

    @Override
    Class getDBModel() {
        // Model class reported to TableItemController for this table.
        return FavoriteModel.class;
    }

}
