/*
 * Lets SQLiteOpenHelper open the file wechat_file.db at version 1 without touching its schema.
 * Both callbacks are empty, so opening it never creates or migrates a table.
 */
package com.stone.wechatfilemanager.data.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Plain helper on Room's database file; Room creates and checks the schema, so this creates
 * nothing.
 */
public class FileDatabaseHelper extends SQLiteOpenHelper {

    public FileDatabaseHelper(Context context) {
        super(context, "wechat_file.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
