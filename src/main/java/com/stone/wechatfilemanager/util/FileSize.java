/*
 * Turns a byte count into a short localized size label. toSizeInfo steps up through KB, MB and GB,
 * dividing by 1024 while the value is over 900, then picks the number of decimals by magnitude.
 * formatSize returns only the combined text.
 */
package com.stone.wechatfilemanager.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.stone.wechatfilemanager.R;
import com.stone.wechatfilemanager.base.App;

public class FileSize {
    public static String formatSize(long size) {
        SizeInfo fileSize = toSizeInfo(size);
        return fileSize.text;
    }

    @SuppressLint("DefaultLocale")
    public static SizeInfo toSizeInfo(long size) {
        float f = size;
        int unitResId = R.string.byteShort;
        // Example: 1,500,000 bytes becomes 1464.8 KB, then 1.43 MB, which is not over 900, so the
        // result is "1.43" with the megabyte unit.
        if (f > 900) {
            unitResId = R.string.kilobyteShort;
            f = f / 1024;
        }
        if (f > 900) {
            unitResId = R.string.megabyteShort;
            f = f / 1024;
        }
        if (f > 900) {
            unitResId = R.string.gigabyteShort;
            f = f / 1024;
        }
        String value;
        if (f < 1) {
            value = String.format("%.2f", f);
        } else if (f < 10) {
            value = String.format("%.2f", f);
        } else if (f < 100) {
            value = String.format("%.1f", f);
        } else {
            value = String.format("%.0f", f);
        }
        // Reads the application context, so this must run after App.onCreate.
        Context context = App.Companion.getAppContext();
        SizeInfo fileSize = new SizeInfo();
        fileSize.value = value;
        fileSize.unit = context.getString(unitResId);
        fileSize.text = context.getResources().getString(R.string.fileSizeSuffix, value, context.getString(unitResId));
        return fileSize;
    }

    public static class SizeInfo {
        public String value;
        public String unit;
        String text;
    }
}
