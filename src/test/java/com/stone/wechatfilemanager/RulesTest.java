/*
 * Checks three rules without any screen. FileSize must step units and keep three figures. The
 * encrypted rule asset must reject wrong keys. SelectionManager must sum checked file sizes, set
 * the owning section's checkStatus and report that section's position for redraw.
 */
package com.stone.wechatfilemanager;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.stone.wechatfilemanager.module.home.DescCallbacks;
import com.stone.wechatfilemanager.module.home.SelectionManager;
import com.stone.wechatfilemanager.module.home.data.DescContentBean;
import com.stone.wechatfilemanager.module.home.data.DescSectionBean;
import com.stone.wechatfilemanager.util.DesUtil;
import com.stone.wechatfilemanager.util.FileSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    @Test
    public void fileSizeStepsUpPast900AndKeepsThreeFigures() {
        // 900 stays in bytes while 901 moves up: 901 / 1024 = 0.8799… shows as 0.88 KB. 3 << 29 is
        // 1.5 × 2^30 bytes, so it shows as 1.50 GB. Values keep three figures, as in 5.00, 50.0
        // and 900.
        long[] sizes = {0, 900, 901, 5 * 1024, 50 * 1024, 900 * 1024, 900 * 1024 + 1, 3L << 29};
        String[] texts = {"0.00 B", "900 B", "0.88 KB", "5.00 KB", "50.0 KB", "900 KB", "0.88 MB", "1.50 GB"};
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(texts[i], FileSize.formatSize(sizes[i]));
        }
        assertEquals("MB", FileSize.toSizeInfo(5L << 20).unit);
    }

    @Test
    public void ruleFilesDoNotOpenWithAWrongKey() throws Exception {
        BufferedReader rules = new BufferedReader(
                new InputStreamReader(Device.app().getAssets().open("direct.db")));
        // Only the first line of direct.db is tried. Each wrong key must throw a
        // GeneralSecurityException instead of returning text.
        String line = rules.readLine();
        assertThrows(GeneralSecurityException.class, () -> DesUtil.decrypt("notthekey", line));
        assertThrows(GeneralSecurityException.class, () -> DesUtil.decrypt("short", line));
    }

    @Test
    public void itemChecksSetTheirSectionToSomeOrAll() {
        List<Integer> redrawn = new ArrayList<>();
        SelectionManager selection = new SelectionManager(new DescCallbacks.Listener() {
            @Override
            public void onSectionChanged(int position) {
                redrawn.add(position);
            }

            @Override
            public void onSelectionComplete() {
            }
        });
        // Positions: 0 is the first section (total 30), 1 and 2 are its files of 10 and 20, 3 is
        // the second section (total 5), and 4 is its file of 5.
        ArrayList<MultiItemEntity> rows = new ArrayList<>();
        DescSectionBean first = new DescSectionBean("first");
        DescSectionBean second = new DescSectionBean("second");
        first.totalSize = 30;
        second.totalSize = 5;
        rows.add(first);
        rows.add(content(10));
        rows.add(content(20));
        rows.add(second);
        rows.add(content(5));

        // Each step is {position, checked as 1, expected checkStatus, expected selected total}.
        // Check 1 gives some and 10. Check 2 gives all and 30. Uncheck 1 gives some and 20. Check
        // 4 gives the second section all and 25. Uncheck 2 gives the first section none and 5.
        int[][] steps = {{1, 1, 1, 10}, {2, 1, 2, 30}, {1, 0, 1, 20}, {4, 1, 2, 25}, {2, 0, 0, 5}};
        for (int[] step : steps) {
            selection.selectItem(step[1] == 1, step[0], rows);
            // Positions below 3 belong to the first section.
            DescSectionBean section = step[0] < 3 ? first : second;
            assertEquals(step[2], section.checkStatus);
            assertEquals(step[3], selection.getSelectedSize());
            // After each change, the last position reported to the listener must be the owning
            // section's position, 0 or 3.
            assertEquals(rows.indexOf(section), (int) redrawn.get(redrawn.size() - 1));
        }
    }

    private static DescContentBean content(long size) {
        DescContentBean content = new DescContentBean();
        content.size = size;
        return content;
    }
}
