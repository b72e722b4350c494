/*
 * Handles each accepted item during a load: it flushes the buffer when due, then adds the item to
 * it.
 */
package com.stone.wechatfilemanager.data;

import io.reactivex.functions.Consumer;

import com.stone.wechatfilemanager.data.source.FileItem;

final class FileConsumer implements Consumer<FileItem> {
    final boolean force;

    @Override
    public final void accept(FileItem it) {
        // Forced loads never flush here and write everything in finishLoad. Otherwise each item
        // after the 3000 ms mark flushes what came before it.
        if (!force && System.currentTimeMillis() - FileCacheManager.loader.getCreatedTime() > 3000L) {
            FileCacheManager.loader.saveToDatabase();
        }
        FileCacheManager.loader.insertFile(it);
    }

    FileConsumer(boolean force) {
        this.force = force;
    }
}
