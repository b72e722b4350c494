package com.stone.wechatfilemanager;

import android.app.AlertDialog;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    @Test
    public void grantedLaunchScansAndOpensHomeWhenNoAdComes() throws Exception {
        Device.layTree();
        Device.grantPermissions();
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        SecretTextView text = launcher.findViewById(R.id.secret_text_view);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Spanned shown = (Spanned) text.getText();
        CharacterStyle[] spans = shown.getSpans(0, shown.length(), CharacterStyle.class);
        assertEquals(shown.length(), spans.length);
        for (CharacterStyle span : spans) {
            TextPaint paint = new TextPaint();
            span.updateDrawState(paint);
            assertEquals(0xFF, paint.getColor() >>> 24);
        }
        Device.awaitRows();
        assertEquals(8, Device.rows().length);

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertNull(shadowOf(launcher).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3200));
        assertEquals(HomeActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void deniedLaunchShowsThePermissionDialog() {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        assertEquals(100, shadowOf(launcher).getLastRequestedPermission().requestCode);
        launcher.onRequestPermissionsResult(100, Device.PERMISSIONS, new int[]{-1, -1, -1});
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v7.app.AlertDialog dialog =
                (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(launcher.getString(R.string.to_settings),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(launcher.isFinishing());
    }
}
