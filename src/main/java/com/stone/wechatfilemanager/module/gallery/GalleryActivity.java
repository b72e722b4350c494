/*
 * Shows the image paths held in the shared GalleryPhotoList as swipeable pages, opening at the
 * page named by the intent's "current_position" extra. onCreate first runs initViews, which builds
 * the pager over that shared list, then applyStartPosition; the back view finishes the activity.
 */
package com.stone.wechatfilemanager.module.gallery;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.stone.wechatfilemanager.R;
import com.stone.wechatfilemanager.base.BaseActivity;

public class GalleryActivity extends BaseActivity {
    private ViewPager viewPager;

    @Override
    protected boolean shouldConfirmBack() {
        return false;
    }

    protected final void initViews() {
        setContentView(R.layout.activity_gallery);
        viewPager = findViewById(R.id.view_pager);
        View back = findViewById(R.id.iv_back_gallery);
        viewPager.setAdapter(new GalleryPagerAdapter(GalleryPhotoList.getInstance().photos));
        back.setOnClickListener(v -> finish());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews assigns viewPager and its adapter, so it must run before applyStartPosition
        // reads viewPager.
        initViews();
        applyStartPosition();
    }

    private void applyStartPosition() {
        // A missing extra opens the first page, index 0.
        int startPosition = getIntent().getIntExtra("current_position", 0);
        viewPager.setCurrentItem(startPosition);
    }
    
}
