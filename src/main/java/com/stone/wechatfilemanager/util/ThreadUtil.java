/*
 * Runs a task on the main thread: inline when the caller already is that thread, otherwise posted
 * to App's main Handler to run later.
 */
package com.stone.wechatfilemanager.util;

import com.stone.wechatfilemanager.base.App;

public class ThreadUtil {
    public static void runOnUiThread(Runnable runnable) {
        if (android.os.Process.myTid() == App.Companion.getThreadId()) {
            runnable.run();
        } else {
            App.Companion.getMainHandler().post(runnable);
        }
    }
}
