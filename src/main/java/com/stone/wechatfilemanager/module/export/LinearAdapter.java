/*
 * Binds ExportFile items to list rows for the audio and file tabs, showing name, formatted size,
 * selection state and, for an item marked playing or paused, an audio highlight.
 */
package com.stone.wechatfilemanager.module.export;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.stone.wechatfilemanager.R;
import com.stone.wechatfilemanager.util.FileSize;

import java.util.List;

class LinearAdapter extends BaseQuickAdapter {

    LinearAdapter(List<ExportFile> list) {
        super(R.layout.item_detail_linear, list);
    }

    protected void convertItem(BaseViewHolder helper, ExportFile item) {
        // Registering the check box as a child click view routes its taps to the fragment's child
        // listener rather than the row click.
        helper.setText(R.id.tv_name_detail_item, item.file.getName())
                .setText(R.id.tv_size_detail_item, FileSize.formatSize(item.file.length()))
                .setChecked(R.id.cb_detail_item_linear, item.selected)
                .setVisible(R.id.view_item_audio_background, item.paused || item.playing)
                .addOnClickListener(R.id.cb_detail_item_linear);
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        convertItem(baseViewHolder, (ExportFile) o);
    }
}
