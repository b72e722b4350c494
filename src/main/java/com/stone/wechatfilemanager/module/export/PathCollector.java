package com.stone.wechatfilemanager.module.export;

import a.a.d.d;

import java.util.ArrayList;

/**
 * Appends each value it receives to the given list; values must be Strings, anything else fails
 * the cast.
 */
final class PathCollector implements d {
    private final ArrayList paths;

    private PathCollector(ArrayList list) {
        paths = list;
    }

    static d create(ArrayList list) {
        return new PathCollector(list);
    }

    @Override
    public void a(Object path) {
        paths.add((String) path);
    }
}
