/*
 * Adapts an ArrayList into an RxJava Consumer that appends each received value, cast to String, in
 * arrival order; a non-String value throws ClassCastException.
 */
package com.stone.wechatfilemanager.module.export;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

final class PathCollector implements Consumer {
    private final ArrayList paths;

    private PathCollector(ArrayList list) {
        paths = list;
    }

    static Consumer create(ArrayList list) {
        return new PathCollector(list);
    }

    @Override
    public void accept(Object path) {
        paths.add((String) path);
    }
}
