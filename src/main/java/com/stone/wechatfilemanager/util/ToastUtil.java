/*
 * Shows toasts through the application context, so the toast is not tied to the calling screen.
 */
package com.stone.wechatfilemanager.util;

import android.content.Context;
import android.widget.Toast;

public final class ToastUtil {
    public static final void showToast(Context context,
                                       String text,
                                       int duration) {
        Toast.makeText(context.getApplicationContext(), text, duration).show();
    }

    public static void showToast(Context context, String text, int duration, int mask, Object marker) {
        // If bit 2 of mask is set, duration becomes 0 (Toast.LENGTH_SHORT): mask 3 gives a short
        // toast, while mask 1 keeps the given duration.
        if ((mask & 2) != 0) {
            duration = 0;
        }

        showToast(context, text, duration);
    }
}
