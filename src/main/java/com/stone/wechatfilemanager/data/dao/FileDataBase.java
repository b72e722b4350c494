/*
 * Keeps one lazily built Room database named wechat_file.db. getInstance builds it on the first
 * call, using that call's context, and returns it afterwards.
 */
package com.stone.wechatfilemanager.data.dao;

import android.arch.persistence.room.RoomDatabase;
import android.content.Context;

public abstract class FileDataBase extends RoomDatabase {

    private static FileDataBase instance;

    public abstract FileDao fileDao();

    public static FileDataBase getInstance(final Context context) {
        if (instance == null) {
            instance = android.arch.persistence.room.Room.databaseBuilder(context, FileDataBase.class, "wechat_file.db")
                    .build();
        }
        return instance;
    }

    /**
     * Replaces the shared instance with a newly built one that later getInstance calls return.
     * References taken earlier still point at the previous instance.
     */
    public void rebuild(final Context context) {
        instance = android.arch.persistence.room.Room.databaseBuilder(context, FileDataBase.class, "wechat_file.db")
                .build();
    }

}
