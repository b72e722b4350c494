/*
 * Drives LauncherActivity through a granted start and a denied one. When granted, it must fade in
 * the splash text, run the scan to 8 rows and open HomeActivity only after the splash time. When
 * denied, it must show a dialog that leads to the app settings, and a later grant must open
 * HomeActivity exactly once.
 */
package com.stone.wechatfilemanager;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;

import com.stone.wechatfilemanager.module.home.HomeActivity;
import com.stone.wechatfilemanager.module.launcher.LauncherActivity;
import com.stone.wechatfilemanager.widget.SecretTextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        // Each test starts from an empty card and cleared singletons, so the denied test starts
        // with no grants.
        Device.reset();
    }

    @Test
    public void grantedLaunchScansAndOpensHomeWhenNoAdComes() throws Exception {
        Device.layTree();
        Device.grantPermissions();
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        SecretTextView text = launcher.findViewById(R.id.secret_text_view);
        // After 2.1 s of looper time every character carries its own style span at full alpha,
        // which means the fade-in has finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Spanned shown = (Spanned) text.getText();
        CharacterStyle[] spans = shown.getSpans(0, shown.length(), CharacterStyle.class);
        assertEquals(shown.length(), spans.length);
        for (CharacterStyle span : spans) {
            TextPaint paint = new TextPaint();
            span.updateDrawState(paint);
            // >>> 24 keeps the top byte of the ARGB colour, which is its alpha.
            assertEquals(0xFF, paint.getColor() >>> 24);
        }
        Device.awaitRows();
        // layTree lays 10 files. The .nomedia marker and the empty image do not become rows, which
        // leaves 8.
        assertEquals(8, Device.rows().length);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // After 2100 + 800 ms of looper time nothing has started yet. After 3200 ms more,
        // HomeActivity has started and the launcher is finishing.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    /** Answers the launcher's latest permission request as the system does. */
    private static void answer(LauncherActivity launcher, int result) {
        // The pending permission request appears as a started activity intent. The reply carries
        // the names and one result per permission, as the system's answer does. 0 is
        // PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
        Intent request = shadowOf(launcher).getNextStartedActivity();
        shadowOf(launcher).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", Device.PERMISSIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result, result}));
    }

    @Test
    public void deniedLaunchShowsThePermissionDialogAndALaterGrantOpensHomeOnce() {
        ActivityController<LauncherActivity> controller = Robolectric.buildActivity(LauncherActivity.class).setup();
        LauncherActivity launcher = controller.get();
        // Nothing was granted, so setup asks for the permissions with request code 100.
        assertEquals(100, shadowOf(launcher).getLastRequestedPermission().requestCode);
        answer(launcher, -1);
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.app.AlertDialog dialog =
                (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(launcher.getString(R.string.to_settings),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // After a denial the launcher stays open behind the dialog.
        assertFalse(launcher.isFinishing());

        // the user goes to the settings, then grants the request that follows
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Device.grantPermissions();
        answer(launcher, 0);
        // Pausing and resuming mimics returning from the settings screen. The count below
        // therefore covers a start triggered by either the grant result or the resume.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6500));
        List<String> started = new ArrayList<>();
        for (Intent next; (next = shadowOf(launcher).getNextStartedActivity()) != null; ) {
            // The settings intent has an action but no component, so its action is recorded in
            // place of a class name.
            started.add(next.getComponent() == null ? next.getAction() : next.getComponent().getClassName());
        }
        assertEquals(1, Collections.frequency(started, HomeActivity.class.getName()));
        assertTrue(started.contains(Settings.ACTION_APPLICATION_DETAILS_SETTINGS));
    }
}
