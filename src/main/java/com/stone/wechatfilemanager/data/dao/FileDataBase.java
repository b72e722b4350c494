package com.stone.wechatfilemanager.data.dao;

import android.arch.b.b.f;
import android.content.Context;

public abstract class FileDataBase extends f {

    private static FileDataBase instance;

    public abstract FileDao fileDao();

    /**
     * The instance is created on first call and cached afterwards. The context is used only on
     * that first call.
     */
    public static FileDataBase getInstance(final Context context) {
        if (instance == null) {
            instance = (FileDataBase) android.arch.b.b.e.a(context, FileDataBase.class, "wechat_file.db")
                    .a();
        }
        return instance;
    }

    public void rebuild(final Context context) {
        // Replaces the cached instance unconditionally, so later getInstance calls return the
        // reopened database.
        instance = (FileDataBase) android.arch.b.b.e.a(context, FileDataBase.class, "wechat_file.db")
                .a();
    }

}
