/*
 * Runs the real launch scan on Device's sample tree and checks each row's tab and age section. It
 * then feeds insertFile single items with set ages to pin where each age section begins.
 */
package com.stone.wechatfilemanager.data;

import com.stone.wechatfilemanager.Device;
import com.stone.wechatfilemanager.data.dao.FileEntity;
import com.stone.wechatfilemanager.data.source.FileItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    @Before
    public void setUp() throws Exception {
        Device.reset();
    }

    @Test
    public void scanWritesEachFileOfTheRulesWithItsTabAndAge() throws Exception {
        Device.layTree();
        Device.scan();
        Map<String, FileEntity> rows = new HashMap<>();
        for (FileEntity row : Device.rows()) {
            rows.put(row.getFileName(), row);
        }
        // clip_thumb.jpg sits under video but is an image, so it goes to tab 0. old.png at 30 h
        // (1800 min) is past the 1440-minute edge and lands in section 6. The video pair at 3 h
        // (180 min) lands in section 2.
        String[][] expected = {
                // name, tab (0 image, 1 video, 2 audio, 3 file), age section
                {"photo.jpg", "0", "0"}, {"old.png", "0", "6"}, {"saved.jpg", "0", "0"},
                {"clip_thumb.jpg", "0", "2"}, {"clip.mp4", "1", "2"},
                {"msg1.amr", "2", "0"}, {"msg2.amr", "2", "0"}, {"report.v2.pdf", "3", "0"}};
        // 8 rows: the .nomedia marker stays on disk without a row, and the zero-byte empty.jpg is
        // deleted.
        assertEquals(expected.length, rows.size());
        for (String[] file : expected) {
            FileEntity row = rows.get(file[0]);
            assertEquals(file[0], Integer.parseInt(file[1]), row.getType());
            assertEquals(file[0], Integer.parseInt(file[2]), row.getTimeSection());
            // Each row's path must point at an existing file.
            assertTrue(new File(row.getFilePath()).isFile());
        }
        assertEquals(2048, rows.get("photo.jpg").getFileSize());
        assertFalse(new File(Device.MICRO_MSG, "WeiXin/empty.jpg").exists());
        assertTrue(new File(Device.USER, "image2/a.nomedia").exists());
    }

    @Test
    public void ageSectionsBeginPastEachEdge() throws Exception {
        File file = Device.write(new File(Device.SDCARD, "x.mp4"), 1, 0);
        // minutes of age at each section's upper edge: whole minutes count, so edge:30 still falls
        // in that section and one minute more in the next
        int[] edges = {60, 120, 240, 480, 960, 1440, 2880, 4320, 10080, 21600, 43200, 86400};
        // Reuses the app's loader and clears its list before each insert, so get(0) is always the
        // item just inserted.
        FileCacheManager.FileLoader loader = FileCacheManager.loader;
        for (int section = 0; section < edges.length; section++) {
            for (int past = 0; past < 2; past++) {
                FileItem item = new FileItem(file, 1);
                // Age is edge + past minutes plus 30 s. For section 2, edge 240: 240 min 30 s
                // stays in 2, and 241 min 30 s moves to 3. With past 1 on the last edge, 86401 min
                // lands in section 12.
                item.lastModified = System.currentTimeMillis() - (edges[section] + past) * 60_000L - 30_000L;
                loader.getFiles().clear();
                loader.insertFile(item);
                assertEquals(edges[section] + past + " min", section + past,
                        loader.getFiles().get(0).getTimeSection());
            }
        }
        FileItem future = new FileItem(file, 1);
        // A timestamp 3 h in the future counts as section 0.
        future.lastModified = System.currentTimeMillis() + 3 * Device.HOUR;
        loader.getFiles().clear();
        loader.insertFile(future);
        assertEquals(0, loader.getFiles().get(0).getTimeSection());
    }
}
