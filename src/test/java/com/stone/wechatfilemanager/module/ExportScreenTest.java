/*
 * Exercises ExportDetailActivity over the export folder. Its tabs must list the files, and a tap
 * opens the gallery, plays the audio or hands the document to another app. The header box selects
 * a whole tab, and delete removes only the selected files. The second test repeats selecting and
 * deleting after the activity is recreated.
 */
package com.stone.wechatfilemanager.module;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.stone.wechatfilemanager.Device;
import com.stone.wechatfilemanager.R;
import com.stone.wechatfilemanager.base.AudioUtil;
import com.stone.wechatfilemanager.module.export.ExportDetailActivity;
import com.stone.wechatfilemanager.module.home.HomeActivity;
import com.stone.wechatfilemanager.widget.CustomCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExportScreenTest {
    /**
     * The folder the export screen reads. Its image, audio and file subfolders show in tabs 0, 2
     * and 3.
     */
    private static final File EXPORT = new File(Device.SDCARD, "wechat_file_export");
    private ExportDetailActivity screen;

    private RecyclerView recycler(int tab) {
        return Device.list(screen, tab, R.id.recyclerview_detail);
    }

    private View row(int tab, int position) {
        return Device.row(screen, R.id.vp_copy_detail, R.id.recyclerview_detail, tab, position);
    }

    @Test
    public void exportScreenListsSelectsDeletesAndOpensTheExportedFiles() throws Exception {
        Device.reset();
        Device.grantPermissions();
        File a = Device.write(new File(EXPORT, "image/a.jpg"), 300, 0);
        File b = Device.write(new File(EXPORT, "image/b.jpg"), 200, 0);
        File voice = Device.writeAmr(new File(EXPORT, "audio/voice.amr"), 0);
        File doc = Device.write(new File(EXPORT, "file/doc.txt"), 50, 0);
        HomeActivity home = Robolectric.setupActivity(HomeActivity.class);
        // The export menu item starts ExportDetailActivity, which nextStarted builds from the
        // recorded intent.
        shadowOf(home).clickMenuItem(R.id.export);
        screen = (ExportDetailActivity) Device.nextStarted(ExportDetailActivity.class);
        Device.waitFor(() -> recycler(3).getAdapter() != null);
        assertEquals(2, recycler(0).getAdapter().getItemCount());
        assertEquals(1, recycler(2).getAdapter().getItemCount());
        assertEquals("doc.txt", ((TextView) row(3, 0).findViewById(R.id.tv_name_detail_item)).getText());

        row(0, 1).performClick();
        Device.waitFor(() -> shadowOf(Device.app()).peekNextStartedActivity() != null);
        Intent gallery = shadowOf(Device.app()).getNextStartedActivity();
        // The gallery intent carries the tapped position, 1.
        assertEquals(1, gallery.getIntExtra("current_position", -1));

        // The voice row plays from voice.mp3 in the external cache's stone folder. That path is
        // registered with a 1000 ms duration and no preparation delay, because ShadowMediaPlayer
        // needs media info for a data source before it can play it.
        File mp3 = new File(new File(Device.app().getExternalCacheDir(), "stone"), "voice.mp3");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        row(2, 0).performClick();
        MediaPlayer player = (MediaPlayer) Device.get(AudioUtil.getInstance(), "player");
        // EMULATE makes a call in the wrong player state behave as on a device instead of
        // throwing, so the pause and second tap below run as they would for real.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
        assertTrue(player.isPlaying());
        AudioUtil.getInstance().pause();
        // A second tap on the paused row resumes playback, and the row's audio background stays
        // visible while it plays.
        row(2, 0).performClick();
        assertTrue(player.isPlaying());
        assertEquals(View.VISIBLE, row(2, 0).findViewById(R.id.view_item_audio_background).getVisibility());

        row(3, 0).performClick();
        // A tap on the file row starts ACTION_VIEW with the document's own path as its data.
        Intent open = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(doc.getAbsolutePath(), open.getData().getPath());

        screen.findViewById(R.id.tv_export_store_path).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.export_position_des),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();

        ((ViewPager) screen.findViewById(R.id.vp_copy_detail)).setCurrentItem(0);
        CustomCheckBox header = screen.findViewById(R.id.custom_checkbox_header);
        TextView delete = screen.findViewById(R.id.tv_export_delete);
        // A tap on the header selects the whole current tab, and the delete button turns
        // colorExportDetailButton once something is selected.
        header.performClick();
        assertEquals(screen.getResources().getColor(R.color.colorExportDetailButton),
                ((ColorDrawable) delete.getBackground()).getColor());
        Device.waitFor(() -> ((android.widget.CheckBox) row(0, 0).findViewById(R.id.cb_detail_item_grid)).isChecked());
        // The delete_complete toast marks the end of the deletion, which is awaited through
        // waitFor.
        delete.performClick();
        String done = screen.getString(R.string.delete_complete);
        Device.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        // Only tab 0's images are deleted. The audio and the document stay, and the header returns
        // to none.
        assertFalse(a.exists() || b.exists());
        assertTrue(voice.exists() && doc.exists());
        assertEquals(0, header.getCheckStatus());
    }

    @Test
    public void recreatedExportScreenStillSelectsAndDeletes() throws Exception {
        Device.reset();
        File a = Device.write(new File(EXPORT, "image/a.jpg"), 300, 0);
        ActivityController<ExportDetailActivity> controller = Robolectric.buildActivity(ExportDetailActivity.class).setup();
        screen = controller.get();
        Device.waitFor(() -> recycler(0).getAdapter() != null);
        // recreate() replaces the activity with a new instance, so screen is reassigned before any
        // view lookup.
        screen = controller.recreate().get();
        Device.waitFor(() -> recycler(0).getAdapter() != null);
        // The header and delete button of the new instance must still drive selection and
        // deletion.
        screen.findViewById(R.id.custom_checkbox_header).performClick();
        Device.waitFor(() -> ((android.widget.CheckBox) row(0, 0).findViewById(R.id.cb_detail_item_grid)).isChecked());
        screen.findViewById(R.id.tv_export_delete).performClick();
        // The wait ends once the file has been removed.
        Device.waitFor(() -> !a.exists());
    }
}
