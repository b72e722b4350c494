/*
 * Shows exported files in four tabs (image, video, audio, file), each backed by an
 * ExportFileFragment. A shared header holds a tri-state check box and a delete button that act on
 * the visible tab. The pager opens on the tab given in the export_type extra. Fragments report
 * selection changes through ExportStatusListener, and switching tabs re-reads the new tab's status
 * so the header matches the page shown. The fragments SparseArray maps tab position to fragment
 * and is the only route from header actions to a page.
 */
package com.stone.wechatfilemanager.module.export;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.stone.wechatfilemanager.R;
import com.stone.wechatfilemanager.base.AudioUtil;
import com.stone.wechatfilemanager.base.BaseActivity;
import com.stone.wechatfilemanager.widget.CustomCheckBox;

/**
 * 导出详情界面
 */
public class ExportDetailActivity extends BaseActivity implements ExportFileFragment.ExportStatusListener {

    private TabLayout tabLayout;
    private ViewPager viewPager;

    private TextView deleteButton;
    private CustomCheckBox headerCheckBox;
    private TextView storePathView;
    private RelativeLayout headerBack;
    /**
     * Filled by the adapter as pages are created or restored; a position has no entry until its
     * page has been instantiated.
     */
    private SparseArray<ExportFileFragment> fragments;
    private String[] labels;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setupPager();
    }

    /**
     * Must run before setupPager, which uses every view found here.
     */
    protected void initViews() {
        setContentView(R.layout.activity_export_detail);
        tabLayout = (TabLayout) findViewById(R.id.tab_layout_copy_detail);
        viewPager = (ViewPager) findViewById(R.id.vp_copy_detail);
        headerCheckBox = (CustomCheckBox) findViewById(R.id.custom_checkbox_header);
        storePathView = (TextView) findViewById(R.id.tv_export_store_path);
        deleteButton = (TextView) findViewById(R.id.tv_export_delete);
        headerBack = (RelativeLayout) findViewById(R.id.rl_header_back);
    }

    /**
     * 初始化ViewPager
     */
    protected void setupPager() {
        fragments = new SparseArray<>();
        labels = new String[]{getString(R.string.image), getString(R.string.video),
                getString(R.string.audio), getString(R.string.file)};
        Intent intent = getIntent();
        // Defaults to the first tab, 0, when the extra is absent.
        int itemIndex = intent.getIntExtra("export_type", 0);

        tabLayout.setupWithViewPager(viewPager);
        // With the limit equal to the page count, all four pages stay alive, so each fragment
        // loads its folder once and keeps its selection while the user switches tabs.
        viewPager.setOffscreenPageLimit(labels.length);
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                // Each page gets a new fragment carrying only its position, from which the
                // fragment picks its folder and layout.
                ExportFileFragment fragment = new ExportFileFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("index", position);//可以理解为要显示的tab的指针
                fragment.setArguments(bundle);
                fragments.put(position, fragment);
                return fragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // Fragments the system restores after a recreation skip getItem, so each page's
                // fragment is stored here too.
                ExportFileFragment fragment = (ExportFileFragment) super.instantiateItem(container, position);
                fragments.put(position, fragment);
                return fragment;
            }

            @Override
            public int getCount() {
                return labels.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return labels[position];
            }
        });
        // Set before the page-change listener is added, so the initial page does not trigger
        // onPageSelected; the header waits until the fragment reports a status.
        viewPager.setCurrentItem(itemIndex);//显示接收到的tab页
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Null when that page has not been created yet; the header is then left unchanged.
                ExportFileFragment fragment = fragments.get(position);
                if (fragment != null) {
                    int checkStatus = fragment.getCheckStatus();
                    onCheckStatusChanged(checkStatus);
                    onButtonColorChanged(checkStatus);
                }
            }
        });

        headerCheckBox.setOnClickListener(v -> {
            // The header box's current status is applied to the visible page; per
            // applyCheckStatus, 2 selects every file and any other value clears them all.
            int checkStatus = ((CustomCheckBox) v).getCheckStatus();
            ExportFileFragment fragment = fragments.get(viewPager.getCurrentItem());
            onButtonColorChanged(checkStatus);
            fragment.applyCheckStatus(checkStatus);
        });

        // Deletes only the selected files of the visible tab; the fragment ignores the click when
        // no selected bytes exist.
        deleteButton.setOnClickListener(v -> fragments.get(viewPager.getCurrentItem()).deleteSelected());

        headerBack.setOnClickListener(v -> finish());

        // Only shows an information dialog; the export location itself is not changed.
        storePathView.setOnClickListener(v -> ExportPositionDialog.show(this));
    }

    @Override
    public void onCheckStatusChanged(int checkStatus) {
        headerCheckBox.setCheckStatus(checkStatus);
    }

    /**
     * Status 0, nothing selected, greys the button; 1 (some) and 2 (all) use the active colour.
     */
    @Override
    public void onButtonColorChanged(int checkStatus) {
        if (checkStatus == 0) {
            deleteButton.setBackgroundColor(getResources().getColor(R.color.colorUnavailable));
        } else {
            deleteButton.setBackgroundColor(getResources().getColor(R.color.colorExportDetailButton));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the shared AudioUtil instance, which the audio tab plays through, when the
        // screen goes away.
        AudioUtil.getInstance().release();
    }

    /**
     * Back finishes the screen, the same as the header back arrow; every other key goes to default
     * handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }
}
