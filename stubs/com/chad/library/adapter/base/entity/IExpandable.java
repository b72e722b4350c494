// Stand-in for BaseRecyclerViewAdapterHelper's IExpandable: an item whose sub-items the adapter can
// show or hide right after it.
package com.chad.library.adapter.base.entity;

import java.util.List;

/**
 * Lacks the library's getLevel method.
 */
public interface IExpandable<T> {
    boolean isExpanded();

    void setExpanded(boolean expanded);

    List<T> getSubItems();
}
