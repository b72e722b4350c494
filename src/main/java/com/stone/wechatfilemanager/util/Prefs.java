/*
 * Reads boolean flags from the app's private preferences file, which is opened once when the class
 * initializes.
 */
package com.stone.wechatfilemanager.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.stone.wechatfilemanager.base.App;

public class Prefs {
    private static final SharedPreferences preferences;

    static {
        // Needs the App context, so touching Prefs before App.onCreate fails.
        preferences = App.Companion.getAppContext().getSharedPreferences("wechat_file_manager_sp", Context.MODE_PRIVATE);
    }

    /**
     * A missing key reads as false.
     */
    public static Boolean getPreference(String key) {
        return preferences.getBoolean(key, false);
    }

}
