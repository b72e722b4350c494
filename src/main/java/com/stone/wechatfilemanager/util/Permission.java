/*
 * Wraps runtime permission requests around one static callback and request code.
 * requestPermissions either reports onGranted at once or asks the system for only the missing
 * permissions. The hosting activity must forward its onRequestPermissionsResult here so the stored
 * callback gets onGranted or onDenied. showPermissionDialog explains the need and sends the user
 * to the app's settings page when the system would show no rationale. Because the state is static,
 * a new request replaces the previous callback.
 */
package com.stone.wechatfilemanager.util;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;

import com.stone.wechatfilemanager.R;

import java.util.ArrayList;
import java.util.List;

public class Permission {

    private static PermissionCallback permissionCallback;
    private static SettingsCallback settingsCallback;
    private static AlertDialog dialog;
    /**
     * -1 means no request is pending; otherwise it holds the code of the latest request sent to
     * the system, and it is kept after the result arrives.
     */
    private static int requestCode = -1;

    public static void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        if (Permission.requestCode != -1) {
            // Results for other codes are ignored; an empty grant array counts as granted, because
            // allGranted finds nothing to reject.
            if (requestCode == Permission.requestCode && permissionCallback != null) {
                boolean granted = allGranted(grantResults);
                if (granted) {
                    permissionCallback.onGranted();
                } else {
                    permissionCallback.onDenied();
                }
            }
        }
    }

    public static void requestPermissions(Activity activity, int requestCode, String[] permissions, PermissionCallback callback) {
        requestWithCallback(activity, requestCode, permissions, callback);
    }

    public static void showPermissionDialog(Activity activity, SettingsCallback callback) {
        settingsCallback = callback;
        boolean showWriteRationale = shouldShowRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean showPhoneRationale = shouldShowRationale(activity, Manifest.permission.READ_PHONE_STATE);
        // Rationale is false for both when the system will not explain either permission, so the
        // button opens settings instead of asking again.
        boolean gotoSettings = !showWriteRationale && !showPhoneRationale;
        String grant = activity.getString(R.string.grant);
        String positive = gotoSettings ? activity.getString(R.string.to_settings) : grant;
        AlertDialog.Builder dlg = new AlertDialog.Builder(activity);
        dlg.setTitle(R.string.permission_dialog_title);
        dlg.setMessage(R.string.permission_dialog_desc);
        dlg.setPositiveButton(positive, (dialog, which) -> {
            if (gotoSettings) {
                openAppSettings((Context) activity);
            } else {
                settingsCallback.onPositive();
            }
        });
        // Not cancelable, so the user can close the dialog only through the positive button.
        dlg.setCancelable(false);
        dialog = dlg.create();
        dialog.show();
    }

    private static void openAppSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + context.getPackageName()));
        context.startActivity(intent);
        // onNegative is reported right after the settings screen is launched, not when the user
        // comes back.
        settingsCallback.onNegative();
    }

    public static boolean needsRuntimePermission() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    private static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }


    public static boolean hasPermissions(Context context, String... permissions) {
        // Below Android 6.0, permissions are granted at install, so every check passes.
        if (needsRuntimePermission()) {
            for (String permission : permissions) {
                int result = ContextCompat.checkSelfPermission(context, permission);
                if (result == PackageManager.PERMISSION_DENIED) {
                    return false;
                }
            }
        }
        return true;
    }

    private static boolean allGranted(int[] grantResults) {
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private static List<String> findDenied(Context context, String... permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(context, permission);
            if (result == PackageManager.PERMISSION_DENIED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    /**
     * Clears only the callbacks; requestCode and the dialog reference stay as they were.
     */
    public static void reset() {
        permissionCallback = null;
        settingsCallback = null;
    }

    @TargetApi(value = Build.VERSION_CODES.M)
    private static void requestWithCallback(Activity activity, int requestCode, String[] permissions, PermissionCallback callback) {
        permissionCallback = callback;
        boolean hasPermission = hasPermissions(activity, permissions);
        if (hasPermission) {
            permissionCallback.onGranted();
        } else {
            List<String> denied = findDenied(activity, permissions);
            if (denied.size() > 0) {
                Permission.requestCode = requestCode;
                // Reached only on API 23 and later, because hasPermissions returns true below it;
                // that is why the direct Activity.requestPermissions call is allowed.
                activity.requestPermissions(denied.toArray(new String[denied.size()]), Permission.requestCode);
            } else {
                Permission.requestCode = -1;
            }
        }
    }

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    public interface SettingsCallback {
        void onPositive();

        void onNegative();
    }

    public static void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

}
