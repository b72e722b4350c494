/*
 * Scans several directory groups, turns each accepted file into a FileEntity in a shared buffer,
 * and writes that buffer into the Room files table. All state is static in FileCacheManager: the
 * buffer list, the loaded flag, and createdTime, which is fixed when the class is initialized.
 * FileLoader only delegates to these fields. load() clears the buffer, can drop and rebuild the
 * database, and then runs the concatenated scan on an io thread. ValidFileFilter screens each item
 * and FileConsumer adds it, flushing first once more than 3000 ms have passed since createdTime.
 * CompletionAction then calls finishLoad, which marks the load done, flushes, and may ask
 * FileSizeRepository to reload.
 */
package com.stone.wechatfilemanager.data;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import kotlin.collections.CollectionsKt;

import com.stone.wechatfilemanager.base.App;
import com.stone.wechatfilemanager.data.dao.FileDataBase;
import com.stone.wechatfilemanager.data.dao.FileEntity;
import com.stone.wechatfilemanager.data.dao.FileTableUtils;
import com.stone.wechatfilemanager.data.source.FileItem;
import com.stone.wechatfilemanager.data.source.JunkScanner;
import com.stone.wechatfilemanager.module.home.data.FileSizeRepository;

import java.util.ArrayList;

public final class FileCacheManager {

    /**
     * Single shared loader; CompletionAction and FileConsumer reach it through this field.
     */
    public static final FileLoader loader = new FileLoader();

    /**
     * Set once at class initialization, so the 3000 ms checks in finishLoad and FileConsumer
     * measure from here, not from the start of each load.
     */
    private static final long createdTime = System.currentTimeMillis();

    /**
     * Entries not yet written to the database. After finishLoad it also holds the entries kept
     * after the final write. load() clears this same list in place.
     */
    private static ArrayList<FileEntity> files = new ArrayList<>();

    public static final void setFiles(ArrayList<FileEntity> files) {
        FileCacheManager.files = files;
    }

    private static boolean loaded;

    public static final void setLoaded(boolean loaded) {
        FileCacheManager.loaded = loaded;
    }

    public static final boolean isLoaded() {
        return loaded;
    }

    public static final long getCreatedTime() {
        return createdTime;
    }

    public static final ArrayList<FileEntity> getFiles() {
        return files;
    }

    public static final class FileLoader {

        // Age in minutes, bucketed: 1h, 2h, 4h, 8h, 16h, 1d, 2d, 3d, 1w, 15d, 30d, 60d, older.
        private final int ageBucket(long lastModifiedTime) {
            long now = System.currentTimeMillis();
            // Integer division truncates to whole minutes. A file modified 90.5 minutes ago gives
            // 90, fails the <= 60 test and lands in bucket 1. A lastModified in the future gives a
            // negative value and bucket 0.
            long minDiff = (now - lastModifiedTime) / 60000L;
            if (minDiff <= 60) {
                return 0;
            } else if (minDiff <= 120) {
                return 1;
            } else if (minDiff <= 240) {
                return 2;
            } else if (minDiff <= 480) {
                return 3;
            } else if (minDiff <= 960) {
                return 4;
            } else if (minDiff <= 1440) {
                return 5;
            } else if (minDiff <= 2880) {
                return 6;
            } else if (minDiff <= 4320) {
                return 7;
            } else if (minDiff <= 10080) {
                return 8;
            } else if (minDiff <= 21600) {
                return 9;
            } else if (minDiff <= 43200) {
                return 10;
            } else if (minDiff <= 86400) {
                return 11;
            }
            // Anything over 86400 minutes (60 days) falls here, so results range from 0 to 12.
            return 12;
        }

        final void insertFile(FileItem fileItem) {
            FileEntity fileEntity = new FileEntity();
            // Only .mp4 and .mov files count as videos; anything else is downgraded to type 0.
            if (fileItem.type == 1 &&
                    !(fileItem.name.endsWith(".mp4") || fileItem.name.endsWith(".mov")))
                fileItem.type = 0;
            // This is the possibly downgraded type, and the FileItem passed in has been changed
            // too.
            fileEntity.setType(fileItem.type);
            fileEntity.setFileName(fileItem.name);
            fileEntity.setFilePath(fileItem.path);
            fileEntity.setFileSize(fileItem.length);
            // The bucket is fixed at insert time against the current clock and is not recomputed
            // later.
            fileEntity.setTimeSection(ageBucket(fileItem.lastModified));
            // Nothing reaches the database until saveToDatabase writes the buffer.
            getFiles().add(fileEntity);
        }

        private final void setLoaded(boolean loaded) {
            FileCacheManager.setLoaded(loaded);
        }

        private final boolean isLoaded() {
            return FileCacheManager.isLoaded();
        }

        final long getCreatedTime() {
            return FileCacheManager.getCreatedTime();
        }

        final void finishLoad(boolean force) {
            // Setting loaded first makes the following saveToDatabase keep the buffer instead of
            // swapping it for an empty list.
            setLoaded(true);
            saveToDatabase();
            // Without force, a load finishing 2000 ms after createdTime skips the reload, while
            // one finishing at 5000 ms triggers it.
            if (force || System.currentTimeMillis() - getCreatedTime() > 3000) {
                FileSizeRepository.Companion.getInstance().loadData();
            }
        }

        // Writes the buffered entries; while loading is still running the buffer is replaced afterwards.
        final void saveToDatabase() {
            try {
                // Any exception is caught and handed to printStackTrace. A failed write skips the swap
                // below, so the buffer is left unchanged.
                FileDataBase.getInstance(App.Companion.getAppContext()).fileDao().insertAll(getFiles());
                // The swap happens only while isLoaded() is false, so each flush during a load
                // writes only the items added since the previous flush. INSERT OR IGNORE also
                // skips rows whose path or name is already stored.
                if (!isLoaded()) {
                    setFiles(new ArrayList<FileEntity>());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public final ArrayList<FileEntity> getFiles() {
            return FileCacheManager.getFiles();
        }

        public final void setFiles(ArrayList<FileEntity> files) {
            FileCacheManager.setFiles(files);
        }

        public final void load(final boolean force) {
            // Clears in place, so any holder of a list returned earlier sees it emptied.
            getFiles().clear();
            JunkScanner scanner = JunkScanner.getInstance();
            // concat subscribes to these one after another, so items arrive in this order:
            // thumbnail, video, cache, emoji.
            ArrayList<Observable<FileItem>> sources = CollectionsKt.arrayListOf(
                    scanner.observeThumbnailDirs(),
                    scanner.observeVideoDirs(),
                    scanner.observeCacheDirs(),
                    scanner.observeEmojiDirs()
            );
            if (force) {
                // The drop and rebuild finish before the scan is subscribed, so this load's items
                // are written through the rebuilt instance.
                FileTableUtils.clearFiles();
                FileDataBase.getInstance(App.Companion.getAppContext()).rebuild(App.Companion.getAppContext());
            }
            // Returns at once because subscribeOn moves scanning to an io thread. doOnComplete
            // fires only after all four sources complete normally, and the returned subscription
            // is not kept.
            Observable.concat(sources).filter(ValidFileFilter.INSTANCE).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).doOnNext(new FileConsumer(force)).doOnComplete(new CompletionAction(force)).subscribe();
        }
    }
}
