/*
 * Gives the Robolectric tests one shared device model, and reset() must run first in each test. It
 * points external storage at target/sdcard, wipes the card and clears the database, repository,
 * file cache and audio singletons. layTree, write and writeAmr then build files with chosen ages.
 * scan, awaitRows, waitFor and settle run the paused main looper while the app's real background
 * threads finish. Reflection helpers read adapter lists and private fields, and list, row and
 * nextStarted reach tabs, rows and newly started screens.
 */
package com.stone.wechatfilemanager;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.MutableLiveData;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.stone.wechatfilemanager.base.AudioUtil;
import com.stone.wechatfilemanager.data.FileCacheManager;
import com.stone.wechatfilemanager.data.dao.FileDataBase;
import com.stone.wechatfilemanager.data.dao.FileEntity;
import com.stone.wechatfilemanager.module.home.data.FileSizeRepository;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import static org.robolectric.Shadows.shadowOf;

/**
 * The device's state for the tests: a WeChat-like tree on external storage, the user's permission
 * grants, and waiting for the app's background work. It also clears what a former test left in the
 * app's process-wide singletons, as a fresh process would.
 */
public final class Device {
    public static final String ACCOUNT = "0123456789abcdef0123456789abcdef";
    /**
     * One hour in milliseconds, used for the ages passed to write and writeAmr.
     */
    public static final long HOUR = 3600_000L;
    /**
     * These are granted together, and LaunchTest.answer sends them back as the request's names, so
     * their order matches the results array there.
     */
    public static final String[] PERMISSIONS = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_PHONE_STATE"};
    /**
     * The path is made absolute against the working directory, so the path given to
     * ShadowEnvironment and the File checks in the tests agree.
     */
    public static final File SDCARD = new File("target/sdcard").getAbsoluteFile();
    public static final File MICRO_MSG = new File(SDCARD, "tencent/MicroMsg");
    public static final File USER = new File(MICRO_MSG, ACCOUNT);

    private Device() {
    }

    /** A fresh process and an empty card holding the account folders (the scan rules read them once). */
    public static void reset() throws Exception {
        // Storage is redirected before the card is wiped and rebuilt, so the app's Environment
        // lookups see this tree.
        ShadowEnvironment.setExternalStorageDirectory(SDCARD.toPath());
        deleteTree(SDCARD);
        // Creates the account folder, through its voice2/ab child, before any scan reads the
        // account folders.
        new File(USER, "voice2/ab").mkdirs();
        set(FileDataBase.class, null, "instance", null);
        FileDataBase.getInstance(app());
        set(FileSizeRepository.class, FileSizeRepository.Companion.getInstance(), "liveData", new MutableLiveData<>());
        // Emptying the cache and clearing the loaded flag makes awaitRows wait for this test's own
        // load, not the one before it.
        FileCacheManager.setFiles(new java.util.ArrayList<>());
        FileCacheManager.setLoaded(false);
        AudioUtil.getInstance().release();
    }

    /** The sample tree: images, a video and its thumbnail, voice messages, a download and markers. */
    public static void layTree() throws IOException {
        // old.png is 30 h old and the video pair 3 h old. ScanTest expects them in age sections 6
        // and 2.
        write(new File(USER, "image2/ab/photo.jpg"), 2048, 0);
        write(new File(USER, "image2/old.png"), 3000, 30 * HOUR);
        // A .nomedia marker, which ScanTest expects to stay on disk without becoming a row.
        write(new File(USER, "image2/a.nomedia"), 10, 0);
        write(new File(USER, "video/clip.mp4"), 5000, 3 * HOUR);
        write(new File(USER, "video/clip_thumb.jpg"), 700, 3 * HOUR);
        writeAmr(new File(USER, "voice2/msg1.amr"), 0);
        writeAmr(new File(USER, "voice2/ab/msg2.amr"), 0);
        write(new File(MICRO_MSG, "Download/report.v2.pdf"), 4000, 0);
        write(new File(MICRO_MSG, "WeiXin/saved.jpg"), 1500, 0);
        // This file has zero bytes. The scan deletes it, so it never reaches the table.
        write(new File(MICRO_MSG, "WeiXin/empty.jpg"), 0, 0);
    }

    /**
     * Creates the parent folders first so any nested path works. It writes size zero bytes, then
     * moves the modification time back by age milliseconds. The time is set after the stream
     * closes, because writing would otherwise reset it.
     */
    public static File write(File file, int size, long age) throws IOException {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[size]);
        }
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    /** A voice message: the AMR-NB header and 25 silent 12.2 kbit/s frames. */
    public static File writeAmr(File file, long age) throws IOException {
        // Each frame is a one-byte header plus 31 zero bytes, so the file is 6 + 25 × 32 = 806
        // bytes.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("#!AMR\n".getBytes("US-ASCII"));
            for (int i = 0; i < 25; i++) {
                out.write(0x3C);
                out.write(new byte[31]);
            }
        }
        file.setLastModified(System.currentTimeMillis() - age);
        return file;
    }

    /**
     * Grants all three permissions on the application shadow, so permission checks pass without
     * any request being answered.
     */
    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(PERMISSIONS);
    }

    /** Runs the launch scan and waits until its rows are written. */
    public static void scan() throws Exception {
        // load(false) starts the loader's work on its own threads. awaitRows then blocks until
        // that work ends.
        FileCacheManager.loader.load(false);
        awaitRows();
    }

    /** Waits for the end of a load: the loaded flag, then the last rows written. */
    public static void awaitRows() throws Exception {
        waitFor(FileCacheManager::isLoaded);
        // Rows can still be written after the loaded flag is set, so this polls every 150 ms until
        // two counts in a row agree. For example, counts 5, 8, 8 stop at the second 8. last starts
        // at -1, so at least one sleep always happens.
        for (int last = -1, count; (count = rows().length) != last; last = count) {
            Thread.sleep(150);
        }
    }

    /** Lets the main thread and the background threads run until the condition holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // 500 rounds of a 20 ms sleep cap the wait at about 10 s plus idle time. The main looper
        // is idled each round because Robolectric's paused looper only runs posted work when told
        // to.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /** Lets queued background work and its main-thread results settle. */
    public static void settle() throws Exception {
        // Ten 30 ms sleeps, each followed by idling the main looper, give background threads about
        // 300 ms. Any results they post to the main thread run during those idles.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(30);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The files table, read off the main thread as Room requires. */
    public static FileEntity[] rows() throws Exception {
        // A new single-thread executor on each call keeps the query off the main thread. get()
        // rethrows any query failure wrapped in an ExecutionException.
        return Executors.newSingleThreadExecutor()
                .submit(() -> FileDataBase.getInstance(app()).fileDao().queryAll()).get();
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The list object that an adapter of the app shows. */
    @SuppressWarnings("unchecked")
    public static <T> List<T> data(Object adapter) throws Exception {
        // mData is a private field of BaseQuickAdapter. The list object itself is returned, not a
        // copy, so it reflects later changes made by the adapter.
        Field field = BaseQuickAdapter.class.getDeclaredField("mData");
        field.setAccessible(true);
        return (List<T>) field.get(adapter);
    }

    /** The list of one tab (a fragment with that "index" argument) of a paged screen. */
    public static RecyclerView list(FragmentActivity screen, int tab, int listId) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            // Bundle.getInt returns 0 for a missing key, so a fragment whose arguments lack index
            // matches tab 0. If no fragment matches, an AssertionError is thrown.
            if (fragment.getArguments() != null && fragment.getArguments().getInt("index") == tab) {
                return fragment.getView().findViewById(listId);
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    /** Shows the tab, lets it lay out, and gives the row at that position. */
    public static View row(FragmentActivity screen, int pagerId, int listId, int tab, int position) {
        ((ViewPager) screen.findViewById(pagerId)).setCurrentItem(tab);
        // 100 ms of looper time lets the pager create and lay out the tab. If the position is not
        // bound by then, findViewHolderForAdapterPosition returns null and the call throws
        // NullPointerException.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return list(screen, tab, listId).findViewHolderForAdapterPosition(position).itemView;
    }

    public static Object get(Object owner, String name) throws Exception {
        // getDeclaredField only sees fields declared on the owner's runtime class, not on its
        // superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    public static void set(Class<?> type, Object owner, String name, Object value) throws Exception {
        // The class is passed in explicitly, so static fields (with a null owner) and fields
        // declared on a supertype can both be set.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(owner, value);
    }

    public static Activity nextStarted(Class<?> type) {
        // Pops the next intent started through the application, then builds the given screen type
        // from it and takes it through setup.
        android.content.Intent intent = shadowOf(app()).getNextStartedActivity();
        return (Activity) org.robolectric.Robolectric.buildActivity(type.asSubclass(Activity.class), intent).setup().get();
    }

    private static void deleteTree(File file) throws IOException {
        // Children are deleted first, so each directory is empty when it is removed. listFiles
        // returns null for a plain file or a missing path, which ends the recursion.
        // deleteIfExists tolerates a missing root on the first run.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        Files.deleteIfExists(file.toPath());
    }
}
