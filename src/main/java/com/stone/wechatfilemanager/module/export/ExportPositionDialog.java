/*
 * Shows a cancelable single-button dialog describing the export location; the Activity serves as
 * the dialog's window context, while the strings come from the application context.
 */
package com.stone.wechatfilemanager.module.export;

import android.app.Activity;
import android.content.Context;
import android.support.v7.app.AlertDialog;

import com.stone.wechatfilemanager.R;
import com.stone.wechatfilemanager.base.App;

class ExportPositionDialog {

    public static void show(Activity context) {
        Context appContext = App.Companion.getAppContext();
        new AlertDialog.Builder(context)
                .setCancelable(true)
                .setTitle(appContext.getString(R.string.export_position))
                .setMessage(appContext.getString(R.string.export_position_des))
                .setPositiveButton(appContext.getString(android.R.string.ok), (dialog, which) -> dialog.dismiss())
                .show();
    }
}
