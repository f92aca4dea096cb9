package com.lanveto.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanveto.player.model.LanguageModel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores subtitle languages in languageSubTitles. The list is ordered by _t, the last-use time
 * written by updateItemUseTime.
 */
public class LanguageTable extends TableItemController<LanguageModel> {
    private final String TABLE_NAME = "languageSubTitles";

    LanguageTable() {
    }

    public LanguageTable(Context context) {
        super(context);
    }

    @Override
    String getTableName() {
        return TABLE_NAME;
    }

    @Override
    public boolean insertItem(LanguageModel model) {
        return false;
    }

    @Override
    public boolean insertItem(List<LanguageModel> list) {
        boolean result = false;
        if (list != null && !list.isEmpty()) {
            SQLiteDatabasesHelper sqLiteHelper = SQLiteDatabasesHelper.getSQLiteHelper(this.mContext);
            if (sqLiteHelper != null) {
                SQLiteDatabase database = sqLiteHelper.getWritableDatabase();
                if (database != null) {
                    database.beginTransaction();

                    try {
                        ContentValues values = new ContentValues();
                        for (LanguageModel model : list) {
                            values.clear();
                            // Neither _id nor _t is put. SQLite fills them in, or the table
                            // default does. A replace that hits a unique constraint takes the old
                            // row's place.
                            values.put("idSubLanguage", model.getIdSubLanguage());
                            values.put("iSO639", model.getiSO639());
                            values.put("languageName", model.getLanguageName());
                            values.put("uploadEnabled", model.getUploadEnabled());
                            values.put("webEnabled", model.getWebEnabled());
                            database.replace(TABLE_NAME, null, values);
                        }
                        database.setTransactionSuccessful();
                        // true only when the whole batch has been committed. A null or empty list
                        // returns false.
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
    public boolean deleteItem(LanguageModel model) {
        return false;
    }

    @Override
    public boolean deleteItem(List<LanguageModel> list) {
        return false;
    }

    @Override
    public List<LanguageModel> queryAll() {
        List<LanguageModel> list = new ArrayList<LanguageModel>();
        SQLiteDatabasesHelper sqLiteHelper = SQLiteDatabasesHelper.getSQLiteHelper(mContext);
        if (sqLiteHelper != null) {
            SQLiteDatabase database = sqLiteHelper.getReadableDatabase();
            if (database != null) {
                // Most recently used languages come first, because updateItemUseTime stamps _t
                // with the current time.
                Cursor cursor = database.rawQuery("select * from " + TABLE_NAME + " order by _t desc", null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            LanguageModel model = new LanguageModel();
                            model.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                            model.setIdSubLanguage(cursor.getString(cursor.getColumnIndex("idSubLanguage")));
                            model.setLanguageName(cursor.getString(cursor.getColumnIndex("languageName")));
                            model.setiSO639(cursor.getString(cursor.getColumnIndex("iSO639")));
                            model.setUploadEnabled(cursor.getInt(cursor.getColumnIndex("uploadEnabled")));
                            model.setWebEnabled(cursor.getInt(cursor.getColumnIndex("webEnabled")));
                            model.set_t(cursor.getInt(cursor.getColumnIndex("_t")));
                            list.add(model);
                        } while (cursor.moveToNext());
                    }
                    cursor.close();
                }
            }
        }
        return list;
    }


    /**
     * Loads language.txt from the assets. After one header line, each line holds five
     * tab-separated fields: id, ISO 639 code, name, upload flag and web flag. Any exception, such
     * as a missing asset or a non-numeric flag, ends the load and returns false. Nothing is
     * inserted, because the insert only happens after the whole file has been read.
     */
    public boolean initLanguageFromAsset(Context context) {
        boolean result = false;
        InputStream stream = null;
        BufferedReader reader = null;
        try {
            List<LanguageModel> list = new ArrayList<>();
            stream = context.getAssets().open("language.txt");
            reader = new BufferedReader(new InputStreamReader(stream));
            String line = null;
            // the first line of the asset is a header and is skipped
            boolean isHeader = true;
            while ((line = reader.readLine()) != null) {
                if (isHeader) {
                    isHeader = false;
                    continue;
                }

                // split drops trailing empty fields. "1\ten\tEnglish\t1\t" gives 4 columns, not 5,
                // so that line is skipped.
                String[] columns = line.split("\t");
                if (columns.length == 5) {
                    LanguageModel model = new LanguageModel();
                    model.setIdSubLanguage(columns[0]);
                    model.setiSO639(columns[1]);
                    model.setLanguageName(columns[2]);
                    // parseInt throws NumberFormatException on a bad flag. The catch below then
                    // abandons the whole file, not just this line.
                    model.setUploadEnabled(Integer.parseInt(columns[3]));
                    model.setWebEnabled(Integer.parseInt(columns[4]));
                    list.add(model);
                }
            }
            // A file with only a header produces an empty list, and insertItem returns false for
            // it.
            result = insertItem(list);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each close swallows its own IOException, so a failure on one does not skip the
            // other.
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ignored) {
                }
            }
        }
        return result;
    }

    /**
     * Stamps _t with the current time in milliseconds for the given row. An id with no matching
     * row changes nothing.
     */
    public void updateItemUseTime(int id) {
        SQLiteDatabasesHelper sqLiteHelper = SQLiteDatabasesHelper.getSQLiteHelper(this.mContext);
        if(sqLiteHelper != null) {
            SQLiteDatabase database = sqLiteHelper.getWritableDatabase();
            if(database != null) {
                database.execSQL("update " + TABLE_NAME + " set _t = " + System.currentTimeMillis() + " where _id = " + id);
            }
        }
    }
    @Override
    Class getDBModel() {
        return LanguageModel.class;
    }



}
