/*
 * Stores and reads local video folder rows in the localVideoFolder table through the shared
 * SQLiteDatabasesHelper. The single-item insert wraps the item in a one-element list and passes it
 * to the batch insert, which writes every row inside one transaction. queryAll maps every row back
 * into a LocalFileItemModel. Both delete overloads return false without touching the database.
 */
package com.lanveto.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanveto.player.model.LocalFileItemModel;

import java.util.ArrayList;
import java.util.List;

public class LocalVideoFolderTable extends TableItemController<LocalFileItemModel>{
	private final String TABLE_NAME = "localVideoFolder";
	
	/**
	 * Leaves mContext null, which is enough for building the CREATE TABLE statement because that
	 * needs only the table name and the model class.
	 */
	LocalVideoFolderTable (){
		
	}
	public LocalVideoFolderTable (Context context){
		super (context);
	}
	@Override
	public boolean deleteItem(LocalFileItemModel folder) {
		return false;
	}

	@Override
	public boolean deleteItem(List<LocalFileItemModel> folders) {
		return false;
	}

	@Override
	Class getDBModel() {
		return LocalFileItemModel.class;
	}

	@Override
	String getTableName() {
		return TABLE_NAME;
	}

	@Override
	public boolean insertItem(LocalFileItemModel folder) {
		boolean ret = false;
		// A null folder yields false without opening the database.
		if (folder != null){
			List<LocalFileItemModel> list = new ArrayList<LocalFileItemModel>();
			list.add(folder);
			ret = insertItem(list);
		}
		return ret;
	}

	@Override
	public boolean insertItem(List<LocalFileItemModel> folders) {
		boolean ret = false;
		if (folders != null && !folders.isEmpty()){
			SQLiteDatabasesHelper helper = SQLiteDatabasesHelper.getSQLiteHelper(mContext);
			if (helper != null){
				SQLiteDatabase db = helper.getWritableDatabase();
				if (db != null){
					db.beginTransaction(); // 手动设置开始事务
					try {
						ContentValues values = new ContentValues ();
						for (LocalFileItemModel item : folders){
							values.clear();
							values.put("folderName", item.getFolderName());
							values.put("folderPath", item.getFolderPath());
							values.put("videoCount", item.getVideoCount());
							// replace inserts the row, or first deletes an old row that conflicts
							// on a unique or primary key column, so saving a folder again
							// overwrites it; _id is never set here and is left to the database.
							db.replace(TABLE_NAME, null, values);
						}
						db.setTransactionSuccessful(); // 设置事务处理成功，不设置会自动回滚不提交
						// Reached only when every replace ran without throwing; the result stays
						// false otherwise, including for a null or empty list.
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
	public List<LocalFileItemModel> queryAll() {
		List<LocalFileItemModel> list = new ArrayList<LocalFileItemModel> ();
		SQLiteDatabasesHelper helper = SQLiteDatabasesHelper.getSQLiteHelper(mContext);
		if (helper != null){
			SQLiteDatabase db = helper.getReadableDatabase();
			if (db != null){
				Cursor c = db.rawQuery("select * from " + TABLE_NAME, null);
				if (c != null){
					// moveToFirst is false on an empty table, giving an empty list rather than
					// null.
					if (c.moveToFirst()){
						do {
							LocalFileItemModel item = new LocalFileItemModel();
							item.set_id(c.getInt (c.getColumnIndex("_id")));
							item.setFolderName(c.getString(c.getColumnIndex("folderName")));
							item.setFolderPath(c.getString(c.getColumnIndex("folderPath")));
							item.setVideoCount(c.getInt(c.getColumnIndex("videoCount")));
							
							list.add(item);
						} while (c.moveToNext());
					}
					c.close();
				}
			}
		}
		return list;
	}
}
