package com.lanveto.databases;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 
 * 扩展SQLiteOpenHelper类
 */
public class SQLiteDatabasesHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "video_manager_db";
	/**
	 * 0x4 + 0x1 = 5. Raising it calls onUpgrade, which is empty, so existing databases keep their
	 * current tables.
	 */
	private static final int DB_VERSION = 0x4 + 0x1;

	private static SQLiteDatabasesHelper instance;
	
	private SQLiteDatabasesHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Lazily creates one shared instance bound to the application context. If the first call
	 * passes a null context, it returns null.
	 */
	public static SQLiteDatabasesHelper getSQLiteHelper(Context context){
		if (instance == null){
			synchronized (SQLiteDatabasesHelper.class){
				if (instance == null && context != null){
					instance = new SQLiteDatabasesHelper (context.getApplicationContext());
				}
			}
		}
		return instance;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Each table builds its CREATE statement from its model class. The no-argument
		// constructors are enough here.
		db.execSQL(new LocalVideoFolderTable().createTable());
		db.execSQL(new LocalMusicFolderTable().createTable());
		db.execSQL(new LocalTorrentFolderTable().createTable());
		db.execSQL(new PlayHistoryTable().createTable());
		db.execSQL(new LanguageTable().createTable());
		db.execSQL(new FavoriteTable().createTable());
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
	}
}
