/*
 * Opens the download database through SQLiteOpenHelper. On first creation it builds the download
 * and torrent tables from DownloadRecordOperator's statements, and on upgrade it alters the schema
 * according to the old version. execSql runs up to two statements, skips null or empty ones, and
 * logs what it ran.
 */
package com.lanveto.download.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanveto.download.dialog.StringUtil;
import com.daldevik.helper.Logger;

class DatabaseHelper extends SQLiteOpenHelper {

    final DatabaseManager dbManager;


    public DatabaseHelper(DatabaseManager dbManager, Context context, String dbName, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, dbName, factory, version);
        this.dbManager = dbManager;
    }

    private void execSql(SQLiteDatabase db, String sql) {
        execSql(db, sql, null);
    }

    private void execSql(SQLiteDatabase db, String sql, String sql2) {
        // A null database skips both statements and the log entry.
        if (db != null) {
            if (!StringUtil.isNullOrEmpty(sql)) {
                db.execSQL(sql);
            }
            if (!StringUtil.isNullOrEmpty(sql2)) {
                db.execSQL(sql2);
            }
            Logger.debug("DBAdapter", "BaseDBHelper exec sql:" + sql + (StringUtil.isNullOrEmpty(sql2) ? "" : ("\n" + sql2)));
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        Logger.debug("DBAdapter", "BaseDBHelper onCreate start...");
        execSql(db, DownloadRecordOperator.CREATE_DOWNLOAD_TABLE, null);
        execSql(db, DownloadRecordOperator.CREATE_TORRENT_TABLE, null);
    }

    @Override
    public void onOpen(SQLiteDatabase db) {
        Logger.debug("DBAdapter", "BaseDBHelper open");
        super.onOpen(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Logger.debug("DownloadRecordOperatorExt", "BaseDBHelper onUpgrade from version " + oldVersion + " to " + newVersion);
        // Only an upgrade from version 1 changes the schema, adding the column at index 29 of
        // DOWNLOAD_TBL_COLUMNS as an integer. Any other old version leaves the tables as they are.
        switch (oldVersion) {
            case 1:
                execSql(db, "alter table download_tbl add column " + DownloadRecordOperator.DOWNLOAD_TBL_COLUMNS[29] + " integer");
                break;
            default:
                break;
        }
    }

}
