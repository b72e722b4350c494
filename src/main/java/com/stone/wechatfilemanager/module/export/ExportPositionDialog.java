package com.stone.wechatfilemanager.module.export;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.b_2;

import com.stone.wechatfilemanager.R;
import com.stone.wechatfilemanager.base.App;

class ExportPositionDialog {

    /**
     * Texts come from the application context; the activity goes to the builder since a dialog
     * needs an activity window. OK only closes it.
     */
    public static void show(Activity context) {
        Context _context = App.Companion.getContext();
        new b_2.a_2(context)
                .a(true)
                .a(_context.getString(R.string.export_position))
                .b(_context.getString(R.string.export_position_des))
                .b(_context.getString(android.R.string.ok), (dialog, which) -> dialog.dismiss())
                .c();
    }
}
