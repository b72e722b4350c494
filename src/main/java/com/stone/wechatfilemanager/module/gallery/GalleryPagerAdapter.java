/*
 * Pages a list of image file paths for a ViewPager, with one inflated view per page.
 * instantiateItem inflates the page, starts a Glide load of the file and adds the view to the
 * container. destroyItem removes that same view. isViewFromObject matches by identity, because the
 * returned view itself is the page key.
 */
package com.stone.wechatfilemanager.module.gallery;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.Priority;
import com.stone.wechatfilemanager.R;

import java.io.File;
import java.util.List;

class GalleryPagerAdapter extends PagerAdapter{
    /**
     * Kept as the caller's list, not a copy.
     */
    private final List<String> paths;
    private final RequestOptions options;

    GalleryPagerAdapter(List<String> paths) {
        this.paths = paths;
        // Shared by every page: the image is scaled to fit inside the view, shows an error image
        // when loading fails, and uses Glide's automatic disk caching.
        options = new RequestOptions()
                .fitCenter()
                .error(R.mipmap.image_error)
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC);
    }

    @Override
    @SuppressLint("SetTextI18n")
    public Object instantiateItem(ViewGroup container, int position) {
        Context context = container.getContext();
        View itemView = View.inflate(context, R.layout.item_view_pager, null);
        ImageView imageView = itemView.findViewById(R.id.iv_item_view_pager);
        TextView indicator = itemView.findViewById(R.id.tv_position_indicator);
        String path = paths.get(position);
        Glide.with(context)
                .load(new File(path))
                .apply(options)
                .into(imageView);
        // Shows a one-based counter, since File.separator is "/" on Android: position 2 of 10
        // reads "3/10".
        indicator.setText(position + 1 + File.separator + getCount());
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return paths.size();
    }
    
}
