package com.stone.wechatfilemanager.data.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.stone.wechatfilemanager.base.App;

public class FileTableUtils {

    private static SQLiteDatabase openReadableDatabase(Context context) {
        FileDatabaseHelper helper = new FileDatabaseHelper(context);
        SQLiteDatabase database = helper.getReadableDatabase();
        return database;
    }

    /**
     * Called by a forced load before FileDataBase is rebuilt. DROP TABLE without IF EXISTS throws
     * out of this method when the table is already missing. Version 0 makes the rebuilt Room
     * database create the table again.
     */
    public static void clearFiles() {
        Context context = App.Companion.getAppContext();
        SQLiteDatabase database = openReadableDatabase(context);
        try {

            database.beginTransaction();

            database.execSQL("DROP TABLE files");
            database.setVersion(0);
            database.setTransactionSuccessful();

        } finally {
            database.endTransaction();
            database.close();
            FileDataBase.getInstance(context);
        }
    }
}
