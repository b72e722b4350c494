package com.stone.wechatfilemanager.data;

import a.a.d.g;

import b.c.b.i;
import b.g.d;

import com.stone.wechatfilemanager.data.source.FileItem;

import java.io.File;

/**
 * Accepts or rejects each scanned item by its size and name.
 */
final class ValidFileFilter<T> implements g<FileItem> {

    public static final ValidFileFilter INSTANCE = new ValidFileFilter();

    // Deletes empty files; accepts only non-empty files that are not .nomedia markers.
    @Override
    public final boolean a(FileItem t) {
        i.b(t, "t");
        boolean accepted;
        // The delete happens even though the item is then rejected, and its result is ignored.
        if (t.length == 0L) {
            File file = new File(t.path);
            file.delete();
        }
        // Lengths below zero are also rejected, but only a length of exactly zero triggers a
        // delete.
        if (t.length > 0L && !d.a(t.name, ".nomedia", false, 2, null)) {
        } else {
            accepted = false;
            return accepted;
        }
        accepted = true;
        return accepted;
    }
}
