/*
 * Holds one file row for the home lists: its size, name, path and entity, plus a checked flag and
 * playing and paused flags. getItemType returns 101, which lets the multi-type adapter tell a file
 * row from a section header (100).
 */
package com.stone.wechatfilemanager.module.home.data;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.stone.wechatfilemanager.data.dao.FileEntity;

/**
 * One file row (item type 101) under a {@link DescSectionBean}.
 */
public class DescContentBean implements MultiItemEntity {
    public long size;
    public String name;
    public String path;
    public FileEntity entity;
    public boolean checked;
    public boolean playing;
    public boolean paused;

    @Override
    public int getItemType() {
        return 101;
    }
}
