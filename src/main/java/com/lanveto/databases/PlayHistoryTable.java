/*
 * Persists play history rows in the recordVideo table and reads them back as PlayHistoryModel
 * objects. Writes go through insertItem, which stamps each row with the current time in t, and
 * through deleteItem, which removes rows by _id; both run their batch inside one transaction. The
 * full query and the non-local query share the private flag-driven queryAll, while querySimple
 * reads just four columns. deleteOldLocalPlayRecord prunes local entries by their t stamp.
 * videoType is kept as the VideoType enum name, so each query and delete that filters on it
 * compares against name().
 */
package com.lanveto.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.lanveto.player.model.PlayHistoryModel;
import com.lanveto.player.model.VideoType;
import com.daldevik.helper.Logger;

import java.util.ArrayList;
import java.util.List;

public class PlayHistoryTable extends TableItemController<PlayHistoryModel>{
	private final String TABLE_NAME = "recordVideo";
	
	/**
	 * Context-less instance, used by SQLiteDatabasesHelper.onCreate to build the CREATE TABLE
	 * statement.
	 */
	PlayHistoryTable() {
		
	}
	
	public PlayHistoryTable (Context context) {
		super (context);
	}
	
	/**
	 * query_flag selects the SQL: -1 returns every row and -2 returns all but LocalVideo rows,
	 * both with the highest _id first; any other value returns null instead of a list.
	 */
	private List<PlayHistoryModel> queryAll(int query_flag) {
		List<PlayHistoryModel> list = new ArrayList<PlayHistoryModel>();
		SQLiteDatabasesHelper helper = SQLiteDatabasesHelper.getSQLiteHelper(mContext);
		if (helper != null){
			SQLiteDatabase db = helper.getReadableDatabase();
			if (db != null){
				String query_str;
				switch (query_flag){
				case -1:
					query_str = "select * from " + TABLE_NAME + " order by _id desc";
					break;
				case -2:
					// The filter compares against the stored enum name, matching what insertItem
					// writes, so renaming a VideoType constant would leave rows with the old name
					// unmatched.
					query_str = "select * from " + TABLE_NAME + " where videoType != '" + VideoType.LocalVideo.name() + "' order by _id desc";
					break;
				default:
					return null;
				}
				if (Logger.enabled) Logger.log("database", "playRecordTable queryAll =  " + query_str);
				Cursor c = db.rawQuery(query_str, null);
				if (c != null){
					if (c.moveToFirst()){
						do {
							// getColumnIndexOrThrow throws IllegalArgumentException for a missing
							// column, so this mapping needs the table to contain every column read
							// below.
							String videoTypeStr = c.getString(c.getColumnIndexOrThrow("videoType"));
							VideoType type = null;
							try {
								type = VideoType.valueOf(videoTypeStr);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
								// continue inside a do-while jumps to the moveToNext test, so a
								// row whose videoType matches no constant is skipped and the loop
								// goes on with the next row.
								continue;
							}
							if (type == null){
								if (Logger.enabled) Logger.error("database", "playRecordTable parse videoType fail for " + videoTypeStr);
							} else {
								// The model is built from its type first and the remaining columns
								// are then copied one by one, with t read as a long because it
								// holds milliseconds.
								PlayHistoryModel item = new PlayHistoryModel(type);
								item.set_id(c.getInt(c.getColumnIndexOrThrow("_id")));
								item.setStyle(c.getInt(c.getColumnIndexOrThrow("style")));
								item.setVideoPath(c.getString(c.getColumnIndexOrThrow("videoPath")));
								item.setVideoImg(c.getString(c.getColumnIndexOrThrow("videoImg")));
								item.setWatchTime(c.getInt(c.getColumnIndexOrThrow("watchTime")));
								item.setDuration(c.getString(c.getColumnIndexOrThrow("duration")));
								item.setSource(c.getString(c.getColumnIndexOrThrow("source")));
								item.setDirector(c
										.getString(c.getColumnIndexOrThrow("director")));
								item.setStar(c.getString(c.getColumnIndexOrThrow("star")));
								item.setWriter(c.getString(c.getColumnIndexOrThrow("writer")));
								item.setClazz(c.getString(c.getColumnIndexOrThrow("clazz")));
								item.setScore(c.getString(c.getColumnIndexOrThrow("score")));
								item.setCurrentUpdateEpisode(c.getString(c.getColumnIndexOrThrow("currentUpdateEpisode")));
								item.setTotalEpisode(c.getString(c.getColumnIndexOrThrow("totalEpisode")));
								item.setYear(c.getString(c.getColumnIndexOrThrow("year")));
								item.setUpdateRate(c.getString(c.getColumnIndexOrThrow("updateRate")));
								item.setVr(c.getInt(c.getColumnIndexOrThrow("vr")));
								item.setVideoName(c.getString(c.getColumnIndexOrThrow("videoName")));
								item.setVideoId(c.getString(c.getColumnIndexOrThrow("videoId")));
								item.setVideoTvId(c.getString(c.getColumnIndexOrThrow("videoTvId")));
								item.setVideoTvName(c.getString(c.getColumnIndexOrThrow("videoTvName")));
								item.setT(c.getLong(c.getColumnIndexOrThrow("t")));
								list.add(item);
							}
						} while (c.moveToNext());
					}
					c.close();
				}
			}
		}
		return list;
	}
	
	@Override
	public boolean deleteItem(PlayHistoryModel ph) {
		// Wraps the item in a list for the batch delete; the result is false whether or not a row
		// was removed.
		if (ph != null){
			List<PlayHistoryModel> list = new ArrayList<PlayHistoryModel>();
			list.add(ph);
			deleteItem(list);
		}
		return false;
	}

	@Override
	public boolean deleteItem(List<PlayHistoryModel> phList) {
		if (phList != null && !phList.isEmpty()){
			SQLiteDatabasesHelper helper = SQLiteDatabasesHelper.getSQLiteHelper(mContext);
			if (helper != null){
				SQLiteDatabase db = helper.getWritableDatabase();
				if (db != null){
					db.beginTransaction(); // 手动设置开始事务
					try {
						for (PlayHistoryModel item : phList){
							// Rows are matched only by _id, so items must carry the id read back
							// by a query; their other fields are ignored.
							db.delete(TABLE_NAME, "_id = ?", new String [] {String.valueOf(item.get_id())});
						}
						db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
					}finally {
						db.endTransaction(); // 处理完成
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 清除超过两周的本地播放记录
	 */
	public void deleteOldLocalPlayRecord(){
		SQLiteDatabasesHelper helper = SQLiteDatabasesHelper.getSQLiteHelper(mContext);
		if (helper != null){
			SQLiteDatabase db = helper.getWritableDatabase();
			if (db != null){
				// 2 * 7 * 24 * 60 * 60 * 1000 = 1,209,600,000 ms, which still fits in int
				// arithmetic before it is widened to long.
				long offset = 2 * 7 * 24 * 60 * 60 * 1000; // 2周
				long currentTime = System.currentTimeMillis();
				// Example: at a current time of 1,300,000,000,000 the cutoff is 1,298,790,400,000,
				// and local rows with a smaller t are deleted.
				currentTime -= offset;
				// Removes local rows (by videoType, stored as the enum name) whose t is more than two
				// weeks old. insertItem sets t to System.currentTimeMillis() on every write.
				String sqlStr = "delete from " + TABLE_NAME + " where t < ? and videoType = ?";
				// Non-local rows are never removed here, whatever their age.
				db.execSQL(sqlStr, new Object[] {currentTime, VideoType.LocalVideo.name()});
			}
		}
		
	}

	@Override
	Class getDBModel() {
		return PlayHistoryModel.class;
	}

	@Override
	String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public boolean insertItem(PlayHistoryModel ph) {
		boolean ret = false;
		// Entries without a videoPath are rejected here and give false; the batch overload does
		// not check videoPath.
		if (ph != null && !TextUtils.isEmpty(ph.getVideoPath())){
			List<PlayHistoryModel> list = new ArrayList<PlayHistoryModel>();
			list.add(ph);
			ret = insertItem(list);
		}
		return ret;
	}

	@Override
	public boolean insertItem(List<PlayHistoryModel> phList) {
		boolean ret = false;
		if (phList != null && !phList.isEmpty()){
			SQLiteDatabasesHelper helper = SQLiteDatabasesHelper.getSQLiteHelper(mContext);
			if (helper != null){
				SQLiteDatabase db = helper.getWritableDatabase();
				if (db != null){
					db.beginTransaction(); // 手动设置开始事务
					ContentValues values = new ContentValues ();
					try {
						for (PlayHistoryModel item : phList){
							// One ContentValues is reused for every row, so clear() keeps values
							// from the previous item out of this one.
							values.clear();
							values.put("videoPath", item.getVideoPath());
							values.put("watchTime", item.getWatchTime());
							values.put("style", item.getStyle());
							// Stored as the enum name string; getVideoType() must not return null,
							// or this throws and the whole batch is rolled back.
							values.put("videoType", item.getVideoType().name());
							
							values.put("vr", item.getVr());
							values.put("duration", item.getDuration());
							values.put("source", item.getSource());
							values.put("videoImg", item.getVideoImg());
							values.put("videoName", item.getVideoName());
							values.put("videoId", item.getVideoId());
							values.put("videoTvId", item.getVideoTvId());
							values.put("videoTvName", item.getVideoTvName());
							values.put("director", item.getDirector());
							values.put("star", item.getStar());
							values.put("score", item.getScore());
							values.put("clazz", item.getClazz());
							values.put("writer", item.getWriter());
							values.put("currentUpdateEpisode", item.getCurrentUpdateEpisode());
							values.put("totalEpisode", item.getTotalEpisode());
							values.put("updateRate", item.getUpdateRate());
							values.put("year", item.getYear());
							
							// Each row gets the time of its own write, which
							// deleteOldLocalPlayRecord later compares with its two-week cutoff.
							values.put("t", System.currentTimeMillis()); // 缓存当前时间毫秒数
							// replace is used rather than insert, so a row that conflicts on a
							// unique or primary key column is overwritten instead of failing; _id
							// is not supplied.
							db.replace(TABLE_NAME, null, values);
						}
						db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
						ret = true;
					}finally {
						db.endTransaction(); // 处理完成
					}
				}
			}
		}
		return ret;
	}

	@Override
	public List<PlayHistoryModel> queryAll() {
		return queryAll(-1);
	}
	
	/**
	 * 除了本地以外的播放记录
	 * @return
	 */
	public List<PlayHistoryModel> queryExceptLocal(){
		// Uses flag -2, so the result is a list and never null.
		return queryAll(-2);
	}
	
	/**
	 * 简单的查询，不查询其余所有字段
	 * @return
	 */
	public List<PlayHistoryModel> querySimple() {
		List<PlayHistoryModel> list = new ArrayList<PlayHistoryModel>();
		SQLiteDatabasesHelper helper = SQLiteDatabasesHelper.getSQLiteHelper(mContext);
		if (helper != null){
			SQLiteDatabase db = helper.getReadableDatabase();
			if (db != null){
				// Only _id, videoType, videoPath and watchTime are selected; every other model
				// field keeps whatever PlayHistoryModel(type) sets, and reading any other column
				// here would throw.
				String query_str = "select _id, videoType, videoPath,watchTime from " + TABLE_NAME + " order by _id desc";
				if (Logger.enabled) Logger.log("database", "playRecordTable queryAll =  " + query_str);
				Cursor c = db.rawQuery(query_str, null);
				if (c != null){
					if (c.moveToFirst()){
						do {
							String videoTypeStr = c.getString(c.getColumnIndexOrThrow("videoType"));
							VideoType type = null;
							try {
								type = VideoType.valueOf(videoTypeStr);
							} catch (IllegalArgumentException e) {
								e.printStackTrace();
								// As in queryAll, an unknown videoType skips just that row.
								continue;
							}
							if (type == null){
								if (Logger.enabled) Logger.error("database", "playRecordTable parse videoType fail for " + videoTypeStr);
							} else {
								PlayHistoryModel item = new PlayHistoryModel(type);
								item.set_id(c.getInt(c.getColumnIndexOrThrow("_id")));
								item.setVideoPath(c.getString(c.getColumnIndexOrThrow("videoPath")));
								item.setWatchTime(c.getInt(c.getColumnIndexOrThrow("watchTime")));
								
								list.add(item);
							}
						} while (c.moveToNext());
					}
					c.close();
				}
			}
		}
		return list;
	}
	
}
