/*
 * Binds a flat list of section headers (type 100) and content cells (type 101) into a grid.
 * Tapping a header expands or collapses its sub-items, and the header shows a tri-state checkbox.
 * Cells show a Glide thumbnail, a video mark for .mp4 and .mov names, and a checkbox. Clicks on
 * both kinds of checkbox are registered as child clicks with the base adapter, so selection itself
 * is handled by whoever listens for those child-click events.
 */
package com.stone.wechatfilemanager.module.home;

import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.stone.wechatfilemanager.R;
import com.stone.wechatfilemanager.module.home.data.DescContentBean;
import com.stone.wechatfilemanager.module.home.data.DescSectionBean;
import com.stone.wechatfilemanager.widget.CustomCheckBox;
import com.stone.wechatfilemanager.widget.ExpandIconView;

import java.io.File;
import java.util.List;

public class DescGridAdapter extends BaseMultiItemQuickAdapter {
    private final RequestOptions options;

    public DescGridAdapter(List data) {
        super(data);
        addItemType(100, R.layout.item_desc_section);
        addItemType(101, R.layout.item_desc_grid_content);
        // Thumbnails are cropped to fill the cell, loaded at high priority and never written to
        // Glide's disk cache.
        options = new RequestOptions()
                .centerCrop()
                .error(R.mipmap.image_error)
                .priority(Priority.HIGH)
                .diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (MultiItemEntity) item);
    }

    protected void bindItem(BaseViewHolder holder, MultiItemEntity item) {
        switch (item.getItemType()) {
            case 100:
                DescSectionBean section = (DescSectionBean) item;
                // The position is read from the holder at click time, not captured at bind time,
                // because expanding or collapsing earlier sections shifts the rows below.
                holder.itemView.setOnClickListener(v -> {
                    int position = holder.getAdapterPosition();
                    if (section.isExpanded()) {
                        collapse(position, true);
                    } else {
                        expand(position, true);
                    }
                });
                ExpandIconView icon = holder.getView(R.id.expand_view);
                // Set without animation so a rebound row matches the section's current state: 1
                // for expanded, 0 for collapsed.
                icon.setState(section.isExpanded() ? 1 : 0, false);
                CustomCheckBox sectionBox = holder.getView(R.id.custom_checkbox_item_desc_section);
                sectionBox.setCheckStatus(section.checkStatus);
                holder.setText(R.id.tv_section_name_desc, section.name);
                holder.addOnClickListener(R.id.custom_checkbox_item_desc_section);
                break;
            case 101:
                DescContentBean content = (DescContentBean) item;
                // The suffix check is case-sensitive, so a name ending in ".MP4" gets no video
                // mark.
                boolean isVideoFile = content.name.endsWith(".mp4") ||
                        content.name.endsWith(".mov");
                holder.setVisible(R.id.iv_foreground_video, isVideoFile);
                ImageView thumbnail = holder.getView(R.id.iv_item_grid_desc);
                File file = new File(content.path);
                // Nothing is loaded for a missing path or a directory, and the cell is cleared so
                // it shows no other file's image.
                if (file.exists() && file.isFile()){
                    Glide.with(mContext)
                            .load(file)
                            .apply(options)
                            .into(thumbnail);
                } else {
                    Glide.with(mContext).clear(thumbnail);
                }
                holder.setChecked(R.id.checkbox_item_grid_desc, content.checked);
                holder.addOnClickListener(R.id.checkbox_item_grid_desc);
                break;
            default:
                break;
        }
    }
}
