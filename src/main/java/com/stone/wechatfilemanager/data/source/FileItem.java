/*
 * Snapshots a file's name, absolute path, size and modification time when constructed, tagged with
 * a caller-chosen integer category; later changes to the file are not reflected.
 */
package com.stone.wechatfilemanager.data.source;

import java.io.File;

public class FileItem {
    public String name;
    public String path;
    public long length;
    public long lastModified;
    public int type;

    public FileItem(File file, int type) {
        name = file.getName();
        path = file.getAbsolutePath();
        length=file.length();
        lastModified = file.lastModified();
        this.type = type;
    }
}
