/*
 * Groups file rows under one age heading and keeps their selection summary. Its expandable-item
 * base holds the DescContentBean sub items.
 */
package com.stone.wechatfilemanager.module.home.data;

import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * An age section header (item type 100) holding its files as sub items; checkStatus is 0 none,
 * 1 some, 2 all.
 */
public class DescSectionBean extends AbstractExpandableItem<DescContentBean> implements MultiItemEntity {
    public String name;
    public int checkStatus;
    /**
     * selectedSize and totalSize are byte sums over its files. In RulesTest a section with files
     * of 10 and 20 has totalSize 30.
     */
    public long selectedSize;
    public long totalSize;

    public DescSectionBean(String name) {
        this.name = name;
    }

    @Override
    public int getItemType() {
        return 100;
    }
}
