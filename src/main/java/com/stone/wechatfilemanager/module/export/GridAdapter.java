/*
 * Binds ExportFile items to grid cells for the image and video tabs: a Glide thumbnail, the
 * formatted size, the selection box and a video marker. BaseQuickAdapter passes untyped items to
 * convert, which casts them and delegates to convertItem.
 */
package com.stone.wechatfilemanager.module.export;

import android.widget.ImageView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.stone.wechatfilemanager.R;
import com.stone.wechatfilemanager.util.FileSize;

import java.util.List;

class GridAdapter extends BaseQuickAdapter {
    /**
     * Thumbnails are center-cropped, loaded at high priority and kept out of the disk cache; a
     * load failure shows the error image.
     */
    private final RequestOptions options = new RequestOptions().centerCrop()
            .error(R.mipmap.image_error).priority(Priority.HIGH)
            .diskCacheStrategy(DiskCacheStrategy.NONE);

    GridAdapter(List<ExportFile> list) {
        super(R.layout.item_detail_grid, list);
    }

    protected void convertItem(BaseViewHolder helper, ExportFile item) {
        //获取自布局中的控件
        ImageView iv = helper.getView(R.id.iv_icon_detail_item);
        Glide.with(mContext).load(item.file).apply(options).into(iv);
        // The check box is registered as a child click view so the fragment's child listener
        // receives its taps; the video marker appears only for paths ending exactly in lowercase
        // .mp4.
        helper.setText(R.id.tv_size_detail_item, FileSize.formatSize(item.file.length()))
                .setChecked(R.id.cb_detail_item_grid, item.selected)
                .addOnClickListener(R.id.cb_detail_item_grid)
                .setVisible(R.id.iv_foreground_video, item.file.getAbsolutePath().endsWith(".mp4"));
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, Object o) {
        convertItem(baseViewHolder, (ExportFile) o);
    }

}
