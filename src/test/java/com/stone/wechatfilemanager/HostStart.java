/*
 * Runs the whole start as a single Robolectric test that prints instead of asserting, so its
 * output shows how a given card is grouped into tabs, age sections and files. It relies on Device
 * for the reset, the waits and access to each tab's list.
 */
package com.stone.wechatfilemanager;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.stone.wechatfilemanager.module.home.HomeActivity;
import com.stone.wechatfilemanager.module.home.data.DescContentBean;
import com.stone.wechatfilemanager.module.home.data.DescSectionBean;
import com.stone.wechatfilemanager.module.launcher.LauncherActivity;
import com.stone.wechatfilemanager.util.FileSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host, as README says: lays the card (a copy of -Dwechat.tree, or the
 * sample files), grants the permissions, launches LauncherActivity, lets the scan and the splash run
 * until HomeActivity shows, then prints each tab's list as HomeActivity holds it.
 */
@RunWith(RobolectricTestRunner.class)
public class HostStart {

    @Test
    public void start() throws Exception {
        Device.reset();
        String tree = System.getProperty("wechat.tree");
        // If the property is missing or empty, the sample tree is used.
        if (tree == null || tree.isEmpty()) {
            Device.layTree();
        } else {
            Path from = new File(tree).toPath();
            // Files.walk lists a directory before its contents, so each folder exists before files
            // are copied into it. try-with-resources closes the directory handles the walk keeps
            // open.
            try (Stream<Path> paths = Files.walk(from)) {
                for (Path path : (Iterable<Path>) paths::iterator) {
                    Path to = Device.SDCARD.toPath().resolve(from.relativize(path).toString());
                    if (Files.isDirectory(path)) {
                        Files.createDirectories(to);
                    } else {
                        // COPY_ATTRIBUTES keeps the last-modified times, so files fall into the
                        // same age sections as on the source card.
                        Files.copy(path, to, java.nio.file.StandardCopyOption.COPY_ATTRIBUTES);
                    }
                }
            }
        }
        Device.grantPermissions();
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        // The launcher starts the scan, and its rows are awaited before the splash timer is run
        // down.
        Device.awaitRows();
        Device.waitFor(() -> {
            // Each round advances the simulated clock by 500 ms so the splash delay passes. The
            // wait ends once the launcher has started another screen.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            return shadowOf(launcher).peekNextStartedActivity() != null;
        });
        HomeActivity home = (HomeActivity) Device.nextStarted(HomeActivity.class);
        String[] titles = home.getResources().getStringArray(R.array.indicator);
        for (int tab = 0; tab < titles.length; tab++) {
            RecyclerView shown = Device.list(home, tab, R.id.recycler_view_desc);
            // A tab's adapter is only set once its data arrives, so each tab is awaited before it
            // is read.
            Device.waitFor(() -> shown.getAdapter() != null);
            System.out.println(titles[tab]);
            // Prints the items as the adapter's list holds them right now: sections at two spaces
            // with their total, files at four with their size.
            for (MultiItemEntity item : Device.<MultiItemEntity>data(shown.getAdapter())) {
                if (item instanceof DescSectionBean) {
                    DescSectionBean section = (DescSectionBean) item;
                    System.out.println("  " + section.name + " (" + FileSize.formatSize(section.totalSize) + ")");
                } else {
                    DescContentBean file = (DescContentBean) item;
                    System.out.println("    " + file.name + "  " + FileSize.formatSize(file.size));
                }
            }
        }
    }
}
