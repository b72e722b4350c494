// Stand-in for BaseRecyclerViewAdapterHelper's AbstractExpandableItem: an IExpandable holding a
// plain list of sub-items and an expanded flag.
package com.chad.library.adapter.base.entity;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractExpandableItem<T> implements IExpandable<T> {
    protected boolean mExpanded = false;
    /**
     * Empty and never null from the start here; the library's list stays null until the first
     * addSubItem.
     */
    protected List<T> mSubItems = new ArrayList<>();

    @Override
    public boolean isExpanded() {
        return mExpanded;
    }

    @Override
    public void setExpanded(boolean expanded) {
        mExpanded = expanded;
    }

    @Override
    public List<T> getSubItems() {
        return mSubItems;
    }

    public boolean hasSubItem() {
        return !mSubItems.isEmpty();
    }

    public void addSubItem(T subItem) {
        mSubItems.add(subItem);
    }

    public boolean removeSubItem(T subItem) {
        return mSubItems.remove(subItem);
    }
}
