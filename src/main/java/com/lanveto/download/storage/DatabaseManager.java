/*
 * Holds one SQLiteDatabase opened through DatabaseHelper on download.db at schema version 2, and
 * wraps delete, query and transaction calls so failures are logged or printed instead of thrown.
 * The connection is opened by open(), which the owning DownloadRecordOperator calls from its
 * constructor; while database is null each wrapper does nothing or returns 0 or null. Transactions
 * follow the Android order beginTransaction, markTransactionSuccessful, endTransaction, and only a
 * marked transaction commits.
 */
package com.lanveto.download.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daldevik.helper.Logger;

class DatabaseManager {
    final DownloadRecordOperator owner;
    SQLiteDatabase database;
    private Context context;
    private DatabaseHelper openHelper;

    public DatabaseManager(DownloadRecordOperator owner, Context context) {
        this.owner = owner;
        this.context = context;
        this.openHelper = new DatabaseHelper(this, this.context, "download.db", null, 2);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        int deleted = 0;
        // Returns the number of rows removed, or 0 when the database is null or closed, the table
        // is null, or the delete throws.
        if ((this.database != null) && (this.database.isOpen()) && (table != null)) {
            try {
                deleted = this.database.delete(table, whereClause, whereArgs);
            } catch (Exception e) {
                Logger.debug("DownloadRecordOperatorExt", "Exception in delete: " + e);
                e.printStackTrace();
            }
        }
        return deleted;
    }

    public Cursor query(String table, String[] columns, String whereClause, String[] selectionArgs, String orderBy) {
        Cursor cursor;
        if ((this.database != null) && (this.database.isOpen())) {
            try
            {
                // The leading true makes the query distinct; callers must close the returned
                // cursor, and null means the database is not open or the query threw.
                cursor = this.database.query(true, table, columns, whereClause, selectionArgs, null, null, orderBy, null);
            }
            catch (Exception e)
            {
                Logger.debug("DownloadRecordOperatorExt", "Exception in query: " + e);
                e.printStackTrace();
                cursor = null;
            }
        } else {
            cursor = null;
        }
        return cursor;
    }

    protected void beginTransaction() {
        try {
            if (this.database != null) {
                this.database.beginTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void openDatabase(boolean readable) {
        try {
            // Opens only once: a later call with a different readable flag keeps the existing
            // handle.
            if (this.database == null) {
                if (readable) {
                    this.database = this.openHelper.getReadableDatabase();
                } else {
                    this.database = this.openHelper.getWritableDatabase();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Resetting to null on failure makes the other wrappers treat the database as not
            // open.
            this.database = null;
        }
    }

    protected void markTransactionSuccessful() {
        try {
            if (this.database != null) {
                this.database.setTransactionSuccessful();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void endTransaction() {
        try {
            if (this.database != null) {
                this.database.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void open() {
        openDatabase(false);
    }
}
