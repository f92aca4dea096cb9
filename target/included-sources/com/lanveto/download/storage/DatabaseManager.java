package com.lanveto.download.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.daldevik.helper.Logger;

/**
 * Holds the SQLite handle for DownloadRecordOperator. When database is null or closed, each helper
 * here does nothing or returns 0/null rather than throwing.
 */
class DatabaseManager {
    final DownloadRecordOperator owner;
    SQLiteDatabase database;
    private Context context;
    private DatabaseHelper openHelper;

    public DatabaseManager(DownloadRecordOperator owner, Context context) {
        this.owner = owner;
        this.context = context;
        // File "download.db", schema version 2; DatabaseHelper receives it.
        this.openHelper = new DatabaseHelper(this, this.context, "download.db", null, 2);
    }

    public int delete(String paramString1, String paramString2, String[] paramArrayOfString) {
        int j = 0;
        // Returns 0 when the database is unavailable, the table is null, or the delete throws.
        if ((this.database != null) && (this.database.isOpen()) && (paramString1 != null)) {
            try {
                j = this.database.delete(paramString1, paramString2, paramArrayOfString);
            } catch (Exception localException) {
                Logger.debug("DownloadRecordOperatorExt", "Exception in delete: " + localException);
                localException.printStackTrace();
            }
        }
        return j;
    }

    public Cursor query(String paramString1, String[] paramArrayOfString1, String paramString2, String[] paramArrayOfString2, String paramString3) {
        Cursor localCursor;
        if ((this.database != null) && (this.database.isOpen())) {
            try
            {
                // Always DISTINCT, with no grouping or limit; the last argument is the ORDER BY
                // clause.
                localCursor = this.database.query(true, paramString1, paramArrayOfString1, paramString2, paramArrayOfString2, null, null, paramString3, null);
            }
            catch (Exception localException)
            {
                Logger.debug("DownloadRecordOperatorExt", "Exception in query: " + localException);
                localException.printStackTrace();
                // Callers must null-check, since failure yields null rather than an empty cursor.
                localCursor = null;
            }
        } else {
            localCursor = null;
        }
        return localCursor;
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

    /**
     * true asks for a readable database and false for a writable one. An open handle is kept, so
     * later calls change nothing. A failure leaves database null.
     */
    protected void openDatabase(boolean paramBoolean) {
        try {
            if (this.database == null) {
                if (paramBoolean) {
                    this.database = this.openHelper.getReadableDatabase();
                } else {
                    this.database = this.openHelper.getWritableDatabase();
                }
            }
        } catch (Exception localException) {
            localException.printStackTrace();
            this.database = null;
        }
    }

    protected void markTransactionSuccessful() {
        try {
            if (this.database != null) {
                this.database.setTransactionSuccessful();
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    protected void endTransaction() {
        try {
            if (this.database != null) {
                this.database.endTransaction();
            }
        } catch (Exception localException) {
            localException.printStackTrace();
        }
    }

    /**
     * Always requests the writable database.
     */
    public void open() {
        openDatabase(false);
    }
}
