/*
 * Filter applied to every scanned item in FileLoader.load before FileConsumer sees it.
 */
package com.stone.wechatfilemanager.data;

import io.reactivex.functions.Predicate;

import kotlin.text.StringsKt;

import com.stone.wechatfilemanager.data.source.FileItem;

import java.io.File;

final class ValidFileFilter implements Predicate<FileItem> {

    public static final ValidFileFilter INSTANCE = new ValidFileFilter();

    // Deletes empty files; accepts only non-empty files that are not .nomedia markers.
    @Override
    public final boolean test(FileItem t) {
        // Goes by the length the scanner reported, not a fresh size check. The delete result is
        // ignored, and the item is dropped either way.
        if (t.length == 0L) {
            File file = new File(t.path);
            file.delete();
        }
        // The .nomedia match is case-sensitive, so a name ending in .NOMEDIA passes.
        return t.length > 0L && !StringsKt.endsWith(t.name, ".nomedia", false);
    }
}
