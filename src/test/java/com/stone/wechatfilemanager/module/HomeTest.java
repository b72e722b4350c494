/*
 * Robolectric tests that drive HomeActivity across its four tabs of files, each listed as age
 * sections with their files beneath. setUp prepares the files through Device, grants permissions,
 * scans, starts the activity and waits until tab 3 has an adapter, so every test starts from the
 * same listing. The helpers turn a tab's adapter data into plain row strings or reach a row's
 * view, and check clicks a row's checkbox and then runs the main looper. The tests assert on
 * grouping, selection, delete, export, opening files, pull-to-refresh and the back key, mostly
 * polling with Device.waitFor while work finishes.
 */
package com.stone.wechatfilemanager.module;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.stone.wechatfilemanager.Device;
import com.stone.wechatfilemanager.R;
import com.stone.wechatfilemanager.base.AudioUtil;
import com.stone.wechatfilemanager.data.dao.FileEntity;
import com.stone.wechatfilemanager.module.gallery.GalleryActivity;
import com.stone.wechatfilemanager.module.home.HomeActivity;
import com.stone.wechatfilemanager.module.home.data.DescContentBean;
import com.stone.wechatfilemanager.module.home.data.DescSectionBean;
import com.stone.wechatfilemanager.module.home.data.FileSizeRepository;
import com.stone.wechatfilemanager.module.home.data.SizeData;
import com.stone.wechatfilemanager.widget.CustomCheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        Device.reset();
        Device.layTree();
        Device.grantPermissions();
        Device.scan();
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // list gives null while a tab has no adapter yet, so this waits for tab 3 to be filled
        // before any test reads it.
        Device.waitFor(() -> list(3) != null);
        Device.settle();
    }

    private RecyclerView recycler(int tab) {
        return Device.list(home, tab, R.id.recycler_view_desc);
    }

    private List<MultiItemEntity> list(int tab) throws Exception {
        RecyclerView view = recycler(tab);
        // Returning null instead of failing lets waitFor poll this before the adapter is set.
        return view.getAdapter() == null ? null : Device.data(view.getAdapter());
    }

    /** The rows of a tab as they read: "# section total" for a header, the file name for a file. */
    private List<String> rows(int tab) throws Exception {
        List<String> rows = new ArrayList<>();
        for (MultiItemEntity item : list(tab)) {
            rows.add(item instanceof DescSectionBean
                    ? "# " + ((DescSectionBean) item).name + " " + ((DescSectionBean) item).totalSize
                    : ((DescContentBean) item).name);
        }
        return rows;
    }

    /** The rows, with those from one index up to another in name order. */
    private static List<String> sorted(List<String> rows, int from, int to) {
        // subList is a view, so the sort reorders the caller's list in place; from is inclusive
        // and to exclusive, so 1, 3 sorts the two files after a header.
        Collections.sort(rows.subList(from, to));
        return rows;
    }

    private View row(int tab, int position) {
        return Device.row(home, R.id.view_pager, R.id.recycler_view_desc, tab, position);
    }

    private DescContentBean file(int tab, int position) throws Exception {
        return (DescContentBean) list(tab).get(position);
    }

    private void check(int tab, int position) {
        // Tabs 0 and 1 lay their files out as a grid and the others as a list, and each layout has
        // its own checkbox id.
        row(tab, position).findViewById(tab < 2 ? R.id.checkbox_item_grid_desc : R.id.checkbox_item_linear_desc)
                .performClick();
        // Runs main-looper work queued for up to 100 ms, so the click's effect on the beans is
        // visible to the next assertion.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void tabsListTheirFilesUnderAgeSectionsAndHeadersFold() throws Exception {
        // Each header reads age then the total bytes of its files, e.g. the Just now section of
        // saved.jpg and photo.jpg totals 3548.
        assertEquals(Arrays.asList("# Just now 3548", "saved.jpg", "photo.jpg", "# 2 hours ago 700",
                "clip_thumb.jpg", "# 1 day ago 3000", "old.png"), rows(0));
        assertEquals(Arrays.asList("# 2 hours ago 5000", "clip.mp4"), rows(1));
        assertEquals(Arrays.asList("# Just now 1612", "msg1.amr", "msg2.amr"), rows(2));
        assertEquals(Arrays.asList("# Just now 4000", "report.v2.pdf"), rows(3));

        GridLayoutManager grid = (GridLayoutManager) recycler(1).getLayoutManager();
        // Position 0 is a header and spans 4 columns, while a file spans 1.
        assertEquals(4, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
        assertTrue(recycler(0).getLayoutManager() instanceof GridLayoutManager);
        assertTrue(recycler(3).getLayoutManager() instanceof LinearLayoutManager
                && !(recycler(3).getLayoutManager() instanceof GridLayoutManager));
        View report = row(3, 1);
        assertEquals("report.v2.pdf", ((TextView) report.findViewById(R.id.tv_item_name_linear_desc)).getText());
        // 4000 bytes shows as 4000 / 1024 = 3.906, rounded to two places: 3.91 KB.
        assertEquals("3.91 KB", ((TextView) report.findViewById(R.id.tv_item_size_linear_desc)).getText());

        // Position 3 is the 2 hours ago header; a click folds it, removing clip_thumb.jpg, and a
        // second click unfolds it back to index 4.
        row(0, 3).performClick();
        assertEquals(Arrays.asList("# Just now 3548", "saved.jpg", "photo.jpg", "# 2 hours ago 700",
                "# 1 day ago 3000", "old.png"), rows(0));
        row(0, 3).performClick();
        assertEquals("clip_thumb.jpg", rows(0).get(4));
    }

    @Test
    public void sectionAndItemBoxesSelectTogether() throws Exception {
        DescSectionBean section = (DescSectionBean) list(0).get(0);
        CustomCheckBox box = row(0, 0).findViewById(R.id.custom_checkbox_item_desc_section);
        box.performClick();
        Device.waitFor(() -> file(0, 1).checked && file(0, 2).checked);
        // checkStatus 2 means every file of the section is checked, 1 some, 0 none, as the
        // assertions below trace.
        assertEquals(2, section.checkStatus);
        assertEquals(2, box.getCheckStatus());
        box.performClick();
        Device.waitFor(() -> !file(0, 1).checked && !file(0, 2).checked);
        assertEquals(0, section.checkStatus);

        // Trace: checking photo.jpg alone gives 1, adding saved.jpg makes both checked and 2,
        // unchecking saved.jpg drops back to 1.
        check(0, 2);
        assertTrue(file(0, 2).checked);
        assertEquals(1, section.checkStatus);
        check(0, 1);
        assertEquals(2, section.checkStatus);
        check(0, 1);
        assertEquals(1, section.checkStatus);
        assertEquals(0, ((DescSectionBean) list(0).get(3)).checkStatus);
    }

    @Test
    public void deleteRemovesTheSelectedFilesFromDiskDatabaseAndList() throws Exception {
        File photo = new File(file(0, 2).path);
        check(0, 2);
        home.findViewById(R.id.btn_delete).performClick();
        String done = home.getString(R.string.delete_complete);
        Device.waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()) && !photo.exists());
        assertEquals(Arrays.asList("# Just now 3548", "saved.jpg", "# 2 hours ago 700",
                "clip_thumb.jpg", "# 1 day ago 3000", "old.png"), rows(0));
        for (FileEntity entity : Device.rows()) {
            assertFalse(entity.getFileName().equals("photo.jpg"));
        }
        // The four tabs hold 4 + 1 + 2 + 1 = 8 files at setup; less the deleted one that leaves 7
        // rows.
        assertEquals(7, Device.rows().length);
    }

    @Test
    public void recreatedHomeStillFillsItsTabsAndDeletes() throws Exception {
        // recreate gives a new activity instance, so home is reassigned and the setup wait is
        // repeated against it.
        home = controller.recreate().get();
        Device.waitFor(() -> list(3) != null);
        Device.settle();
        File report = new File(file(3, 1).path);
        check(3, 1);
        home.findViewById(R.id.btn_delete).performClick();
        Device.waitFor(() -> !report.exists());
    }

    @Test
    public void exportCopiesTheSelectedFilesAndRenamesASecondCopy() throws Exception {
        File dir = new File(Device.SDCARD, "wechat_file_export/file");
        check(3, 1);
        home.findViewById(R.id.btn_export).performClick();
        // Completion is judged by the copy reaching the source's 4000 bytes.
        Device.waitFor(() -> new File(dir, "report.v2.pdf").length() == 4000);
        home.findViewById(R.id.btn_export).performClick();
        // A second export of a name already present inserts _1 before the first dot, not before
        // the extension.
        Device.waitFor(() -> new File(dir, "report_1.v2.pdf").length() == 4000);
        Device.settle();
        assertEquals(2, dir.list().length);
        assertEquals(home.getString(R.string.export_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tapsOpenTheGalleryPlayVoiceAndHandFilesOn() throws Exception {
        row(0, 2).performClick();
        Device.waitFor(() -> shadowOf(Device.app()).peekNextStartedActivity() != null);
        GalleryActivity gallery = (GalleryActivity) Device.nextStarted(GalleryActivity.class);
        ViewPager pager = gallery.findViewById(R.id.view_pager);
        // Opens at index 1 of 2 pages, the tapped photo.jpg being the second of the two Just now
        // files.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        TextView indicator = null;
        // The pager keeps neighbouring pages as children too, so the indicator is found by its
        // text rather than by child index.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView text = pager.getChildAt(i).findViewById(R.id.tv_position_indicator);
            if (text.getText().toString().startsWith("2")) {
                indicator = text;
            }
        }
        assertEquals("2/2", indicator.getText().toString());
        gallery.findViewById(R.id.iv_back_gallery).performClick();
        assertTrue(gallery.isFinishing());

        File mp3 = new File(new File(Device.app().getExternalCacheDir(), "stone"), "msg1.mp3");
        // Registers the expected mp3 path as 1000 ms long and prepared with no delay, so
        // ShadowMediaPlayer can play it; the tap on msg1.amr is expected to write that file into
        // the stone folder of the external cache.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mp3.getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        row(2, 1).performClick();
        assertTrue(mp3.length() > 0);
        // Fetched by field name to reach the player that AudioUtil holds.
        MediaPlayer player = (MediaPlayer) Device.get(AudioUtil.getInstance(), "player");
        assertTrue(player.isPlaying());
        assertTrue(file(2, 1).playing);
        row(2, 1).performClick();
        assertFalse(player.isPlaying());
        assertTrue(file(2, 1).paused);
        assertEquals(home.getString(R.string.pause), ShadowToast.getTextOfLatestToast());

        // Robolectric's MimeTypeMap starts with no mappings, so pdf must be mapped for the view
        // intent to carry application/pdf.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
        row(3, 1).performClick();
        Intent view = shadowOf(Device.app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(file(3, 1).path, view.getData().getPath());
    }

    @Test
    public void pullToRefreshListsAFileAddedOnDiskAndStopsTheSpinner() throws Exception {
        Device.write(new File(Device.MICRO_MSG, "Download/later.txt"), 100, 0);
        // Marking old.png as just modified moves it from the 1 day ago section into Just now after
        // the rescan.
        new File(Device.USER, "image2/old.png").setLastModified(System.currentTimeMillis());
        SizeData shown = FileSizeRepository.Companion.getInstance().getLiveData().getValue();
        SwipeRefreshLayout refresh = (SwipeRefreshLayout) recycler(3).getParent();
        // setRefreshing(true) only shows the spinner and never calls the listener, so onRefresh is
        // fetched by field name and invoked directly, as a user's pull would do.
        refresh.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) Device.get(refresh, "mListener")).onRefresh();
        Device.waitFor(() -> rows(3).contains("later.txt") && !refresh.isRefreshing());
        // the rescan writes the table anew, in the order that the folders list their files, and
        // files old.png again by its new age; the former result stays as it was
        assertEquals(Arrays.asList("# Just now 4100", "later.txt", "report.v2.pdf"), sorted(rows(3), 1, 3));
        // Just now grows from 3548 to 3548 + 3000 = 6548 with old.png and the 1 day ago section is
        // gone; the 4100 above is the report's 4000 plus later.txt's 100.
        assertEquals(Arrays.asList("# Just now 6548", "old.png", "photo.jpg", "saved.jpg",
                "# 2 hours ago 700", "clip_thumb.jpg"), sorted(rows(0), 1, 4));
        // shown was taken before the refresh, and its tab 3 still holds one header and one file.
        assertEquals(2, shown.dataList.get(3).size());
    }

    @Test
    public void backTwiceClosesEveryScreenAndOnceOnlyWarns() {
        // The same key event is sent twice: the first only toasts the warning, the second finishes
        // the activity.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(home.getString(R.string.back_press_tips), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }
}
