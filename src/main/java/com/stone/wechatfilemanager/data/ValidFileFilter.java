package com.stone.wechatfilemanager.data;

import io.reactivex.functions.Predicate;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import com.stone.wechatfilemanager.data.source.FileItem;

import java.io.File;

/**
 * Accepts or rejects each scanned item by its size and name.
 */
final class ValidFileFilter<T> implements Predicate<FileItem> {

    public static final ValidFileFilter INSTANCE = new ValidFileFilter();

    // Deletes empty files; accepts only non-empty files that are not .nomedia markers.
    @Override
    public final boolean test(FileItem t) {
        Intrinsics.checkParameterIsNotNull(t, "t");
        boolean accepted;
        // The delete happens even though the item is then rejected, and its result is ignored.
        if (t.length == 0L) {
            File file = new File(t.path);
            file.delete();
        }
        // Lengths below zero are also rejected, but only a length of exactly zero triggers a
        // delete.
        if (t.length > 0L && !StringsKt.endsWith(t.name, ".nomedia", false)) {
        } else {
            accepted = false;
            return accepted;
        }
        accepted = true;
        return accepted;
    }
}
