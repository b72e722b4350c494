/*
 * Shows a tab bar bound to a view pager whose pages are DescFragment instances, one per entry of
 * the indicator string array. initData starts the repository load, gets the view model and reads
 * the titles, and it must run before initViews, which builds the adapter and the observer from
 * them. Each page fragment is cached by position when it is created or restored. Each data
 * emission is then pushed to every cached fragment by that position, and the delete and export
 * buttons act on the fragment of the current page.
 */
package com.stone.wechatfilemanager.module.home

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.os.SystemClock
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.view.ViewPager
import android.util.SparseArray
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import android.widget.Button
import com.stone.wechatfilemanager.R
import com.stone.wechatfilemanager.base.BaseActivity
import com.stone.wechatfilemanager.module.export.ExportDetailActivity
import com.stone.wechatfilemanager.module.home.data.FileSizeRepository
import com.stone.wechatfilemanager.module.home.data.HomeViewModel
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.util.ConcurrentModificationException

/** [HomeActivity] 通过 [FileSizeRepository] 加载数据
 * 同时使用Anko实现异步加载
 * */
class HomeActivity : BaseActivity() {
    private var viewModel: HomeViewModel? = null
    private var titles: Array<out String?>? = null
    /**
     * Maps page position to fragment; the adapter fills it, and the observer and the buttons read
     * it, so a page that has not been created yet has no entry and gets no data.
     */
    private val fragments = SparseArray<DescFragment>()

    private fun initData() {
        // The result is published later through the repository's LiveData; this call returns
        // before any file record has been read.
        FileSizeRepository.instance.loadData()
        viewModel = ViewModelProviders.of(this).get(HomeViewModel::class.java)
        fragments.clear()
        titles = resources.getStringArray(R.array.indicator)
    }

    private var viewPager: ViewPager? = null
    private fun initViews() {
        val tabLayout: TabLayout = findViewById(R.id.tab_layout)
        viewPager = findViewById(R.id.view_pager)
        val deleteBtn: Button = findViewById(R.id.btn_delete)
        val exportBtn: Button = findViewById(R.id.btn_export)

        tabLayout.setupWithViewPager(viewPager, true)
        // With a limit of 4, four pages on each side of the current one stay alive, so starting on
        // the first page creates and caches up to five fragments.
        viewPager?.offscreenPageLimit = 4
        viewPager?.adapter = object : FragmentPagerAdapter(supportFragmentManager) {
            override fun getItem(position: Int): Fragment {
                // FragmentPagerAdapter calls getItem only when the fragment manager holds no
                // fragment for this position yet.
                val item = DescFragment.newInstance(position)
                fragments.put(position, item)
                return item
            }

            // Fragments the system restores after a recreation skip getItem, so each page's
            // fragment is cached here too.
            override fun instantiateItem(container: ViewGroup, position: Int): Any {
                val item = super.instantiateItem(container, position) as DescFragment
                fragments.put(position, item)
                return item
            }

            // titles is set in initData, before the adapter is attached.
            override fun getCount() = titles!!.size
            override fun getPageTitle(position: Int): CharSequence? = titles!![position]
        }

        // The observer runs for every emission bound to this activity's lifecycle, including a
        // value already held when observing starts.
        viewModel?.loadData()?.observe(this, Observer { data ->
            doAsync {
                // Waits 50 ms on a background thread and only then posts the update to the main
                // thread, so fragments cached during that wait are updated too.
                SystemClock.sleep(50)

                uiThread {
                    // 遍历过程中若fragments数量发生变化则抛出异常
                    val size = fragments.size()
                    for (index in 0 until size) {
                        if (size != fragments.size()) throw ConcurrentModificationException()
                        val key = fragments.keyAt(index)
                        val fragment = fragments.valueAt(index)
                        // The cache key is the page position and also indexes the type lists: page
                        // 2 receives sizeList[2] and dataList[2]. If the emitted value or either
                        // of its lists is null, the !! throws.
                        val sizeTemp = data?.sizeList!![key]
                        val dataTemp = data?.dataList!![key]
                        fragment.updateList(sizeTemp, dataTemp)
                    }
                }
            }
        })

        deleteBtn.setOnClickListener {
            // currentItem is the same position the adapter used as the cache key, so this targets
            // the visible page.
            fragments[viewPager!!.currentItem].deleteSelected()
        }

        exportBtn.setOnClickListener {
            fragments[viewPager!!.currentItem].exportSelected()
        }
    }

    private fun openExportDetail() {
        try {
            val intent = Intent(this, ExportDetailActivity::class.java)
            // The current page index is also the type index used for the data lists, and it is
            // passed on under export_type.
            intent.putExtra("export_type", viewPager?.currentItem)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //lifecycle
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_home)
        // viewModel and titles must be set before initViews builds the observer and the adapter.
        initData()

        initViews()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_items, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            // Only the export item is handled here; every selection still returns the superclass
            // result.
            R.id.export -> openExportDetail()
        }

        return super.onOptionsItemSelected(item)
    }
}
