/*
 * Binds the same header and content rows as DescGridAdapter, but as a vertical list that shows
 * each item's name and formatted size. listType picks the item icon: type 2 shows each item's play
 * or pause state, and any other type shows a fixed file icon. Tapping a header row expands or
 * collapses it, and both kinds of checkbox are reported as child clicks.
 */
package com.stone.wechatfilemanager.module.home;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.stone.wechatfilemanager.R;
import com.stone.wechatfilemanager.module.home.data.DescContentBean;
import com.stone.wechatfilemanager.module.home.data.DescSectionBean;
import com.stone.wechatfilemanager.util.FileSize;
import com.stone.wechatfilemanager.widget.CustomCheckBox;
import com.stone.wechatfilemanager.widget.ExpandIconView;

import java.util.List;

class DescLinearAdapter extends BaseMultiItemQuickAdapter {
    /**
     * Fixed at construction and never changed here, so showing a different list type needs a new
     * adapter.
     */
    private final int listType;

    DescLinearAdapter(List<MultiItemEntity> data, int listType) {
        super(data);
        this.listType = listType;
        addItemType(100, R.layout.item_desc_section);
        addItemType(101, R.layout.item_desc_linear_content);
    }

    @Override
    protected void convert(BaseViewHolder helper, Object item) {
        bindItem(helper, (MultiItemEntity) item);
    }

    protected void bindItem(BaseViewHolder holder, MultiItemEntity item) {
        // The case is chosen by the holder's view type, which follows the item types registered
        // with addItemType: 100 for headers, 101 for content rows.
        switch (holder.getItemViewType()) {
            case 100:
                final DescSectionBean section = (DescSectionBean) item;
                // The adapter position is read when the click happens, because rows move as other
                // sections expand or collapse.
                holder.itemView.setOnClickListener(v -> {
                    int position = holder.getAdapterPosition();
                    if (section.isExpanded()) {
                        collapse(position, true);
                    } else {
                        expand(position, true);
                    }
                });
                ExpandIconView icon = holder.getView(R.id.expand_view);
                icon.setState(section.isExpanded() ? 1 : 0, false);
                CustomCheckBox sectionBox = holder.getView(R.id.custom_checkbox_item_desc_section);
                sectionBox.setCheckStatus(section.checkStatus);
                holder.setText(R.id.tv_section_name_desc, section.name);
                holder.addOnClickListener(R.id.custom_checkbox_item_desc_section);
                break;
            case 101:
                DescContentBean content = (DescContentBean) item;
                holder.setText(R.id.tv_item_name_linear_desc, content.name);
                holder.setText(R.id.tv_item_size_linear_desc, FileSize.formatSize(content.size));
                holder.setChecked(R.id.checkbox_item_linear_desc, content.checked);
                // list type 2 is the audio list
                if (listType != 2) {
                    holder.setBackgroundRes(R.id.iv_item_icon_linear_desc,
                            R.mipmap.type_save_file_normal);
                } else {
                    // A paused item keeps its highlight background. The icon shows pause only
                    // while the item is playing, so a paused item shows the play icon.
                    boolean isAudioPlaying = content.playing || content.paused;
                    holder.setVisible(R.id.view_item_audio_background, isAudioPlaying);
                    int rid = content.playing ? R.mipmap.amr_pause : R.mipmap.amr_play;
                    holder.setBackgroundRes(R.id.iv_item_icon_linear_desc, rid);
                }
                holder.addOnClickListener(R.id.checkbox_item_linear_desc);
                break;
            default:
                break;
        }
    }
}
