/*
 * Tracks which content items are checked and keeps a running byte total of the selection, keeping
 * each section header's selectedSize and checkStatus in step. selectSection checks or unchecks
 * every item of one section and then reports onSelectionComplete. selectItem changes one item,
 * adds its size change to the nearest preceding header and reports onSectionChanged with that
 * header's index. checkStatus uses 0 for none, 1 for partial and 2 for all.
 */
package com.stone.wechatfilemanager.module.home;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.stone.wechatfilemanager.module.home.data.DescContentBean;
import com.stone.wechatfilemanager.module.home.data.DescSectionBean;

import java.util.ArrayList;

public class SelectionManager {
    private final DescCallbacks.Listener listener;
    /**
     * Running total moved by the size deltas below; setSelectedSize replaces it outright.
     */
    private long selectedSize;
    private long totalSize;

    public SelectionManager(DescCallbacks.Listener listener) {
        this.listener = listener;
    }

    public long getSelectedSize() {
        return selectedSize;
    }

    public void selectSection(int position,
                              int status,
                              ArrayList<MultiItemEntity> data) {
        DescSectionBean sectionBean = (DescSectionBean) data.get(position);
        sectionBean.checkStatus = status;
        // Any status other than 2, including partial 1, unchecks the whole section.
        boolean isSelected = status == 2;
        sectionBean.selectedSize = isSelected ? sectionBean.totalSize : 0L;
        // Only items whose checked differs from the target change, so selectedSize moves by just
        // their sizes. For example, selecting a section of items 10 and 20 where 10 is already
        // checked adds 20. The items change on the main thread, as in selectItem.
        Observable.fromIterable(sectionBean.getSubItems())
                .subscribeOn(AndroidSchedulers.mainThread())
                .filter(contentBean ->
                        contentBean.checked != isSelected)
                .doOnNext(contentBean -> {
                    contentBean.checked = isSelected;
                    selectedSize += isSelected ? contentBean.size : -contentBean.size;
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(listener::onSelectionComplete)
                .subscribe();
    }

    public void setSelectedSize(long selectedSize) {
        this.selectedSize = selectedSize;
    }

    public void selectItem(boolean isSelected, int position, ArrayList<MultiItemEntity> data) {
        DescContentBean content = (DescContentBean) data.get(position);
        content.checked = isSelected;
        long diff = isSelected ? content.size : -content.size;
        selectedSize += diff;

        // 查找section
        DescSectionBean section = null;
        // Scans backward from the item itself and takes the first type-100 entry as its header, so
        // it relies on items coming after their header in the flat list. If no header is found, no
        // section is updated and no callback fires.
        for (int i = position; i >= 0; i--) {
            MultiItemEntity item = data.get(i);
            if (item.getItemType() == 100) {
                section = (DescSectionBean) item;
                break;
            }
        }
        if (section != null) {
            section.selectedSize += diff;
            // Example: a section with total 30 and 10 selected goes to 30 and status 2 when a
            // 20-byte item is checked. Unchecking that item brings it back to 10 and status 1, and
            // reaching 0 gives status 0.
            if (section.selectedSize > 0) {
                if (section.selectedSize == section.totalSize) {
                    section.checkStatus = 2;
                } else {
                    section.checkStatus = 1;
                }
            } else {
                section.checkStatus = 0;
            }
            listener.onSectionChanged(data.indexOf(section));
        }
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }
}
