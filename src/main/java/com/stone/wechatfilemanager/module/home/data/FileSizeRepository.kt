/*
 * Keeps one shared instance that reads every file record from the database on a background thread.
 * It puts each record into one of four type lists and, inside that list, into one of thirteen time
 * sections, summing the file sizes per section and per type. Sections with no files and entries
 * whose file on disk has zero length are removed before the result is published. The result goes
 * to a single MutableLiveData on the main thread as a SizeData holding the four totals and the
 * four lists. The counters and dataList are shared by every load, so each load runs entirely under
 * a lock on the instance.
 */
package com.stone.wechatfilemanager.module.home.data

import android.arch.lifecycle.LiveData
import android.arch.lifecycle.MutableLiveData
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.stone.wechatfilemanager.R
import com.stone.wechatfilemanager.base.App
import com.stone.wechatfilemanager.data.dao.FileDataBase
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread
import java.io.File

/** 单例：从数据库读取文件记录，按类型和时间段分组并统计各类型的文件大小，
 * 结果通过 [LiveData] 发布
 * @see HomeViewModel
 *
 * */

class FileSizeRepository private constructor() {
    /**
     * Byte totals for type values 0 to 3; every load resets them to zero and sums them again.
     */
    private var typeSize0: Long = 0
    private var typeSize1: Long = 0
    private var typeSize2: Long = 0
    private var typeSize3: Long = 0
    private val app = App.Companion.appContext
    private val liveData = MutableLiveData<SizeData?>()

    companion object {
        // The synchronized lazy initializer creates the instance once, even when several threads
        // ask for it first.
        val instance: FileSizeRepository by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            FileSizeRepository()
        }
    }

    /**
     * Each Long is copied into this list when it is built, so later changes to the counters do not
     * reach it; each load builds a new list instead.
     */
    private var sizeList: ArrayList<Long?> = arrayListOf(typeSize0, typeSize1, typeSize2, typeSize3)
    private var typeList0: ArrayList<MultiItemEntity>? = ArrayList()
    private var typeList1: ArrayList<MultiItemEntity>? = ArrayList()
    private var typeList2: ArrayList<MultiItemEntity>? = ArrayList()
    private var typeList3: ArrayList<MultiItemEntity>? = ArrayList()
    /**
     * Index i holds the section list for type i; this outer list stays the same, while
     * initSections replaces its entries on every load.
     */
    private val dataList: ArrayList<ArrayList<MultiItemEntity>?>? = arrayListOf(typeList0, typeList1, typeList2, typeList3)

    /** 返回保存加载结果的 [MutableLiveData]
     * */
    fun getLiveData(): MutableLiveData<SizeData?> {
        return liveData
    }

    fun loadData(): LiveData<SizeData?> {
        // The work runs on a background thread, so loadData returns the LiveData at once, before
        // any result is in it.
        doAsync {
            // One load at a time, so two loads never share the totals and sections.
            synchronized(this@FileSizeRepository) {
                // 重新统计前清零
                typeSize0 = 0
                typeSize1 = 0
                typeSize2 = 0
                typeSize3 = 0

                dataList?.forEachIndexed { index, _ ->
                    initSections(index)
                }

                val fileList = FileDataBase.getInstance(App.Companion.appContext).fileDao().queryAll()

                fileList.forEach {
                    // it.type selects the type list and it.timeSection the section within it,
                    // where 0 is just_now and 12 is before_long; a type outside 0..3 or a section
                    // outside 0..12 throws an index error.
                    val desSection = dataList?.get(it.type)?.get(it.timeSection)

                    // Always true for a list that initSections has just built; the check also
                    // smart-casts the entry so addSubItem and totalSize can be used.
                    if (desSection is DescSectionBean) {
                        val fileSize = it.fileSize
                        desSection.addSubItem(DescContentBean().apply {
                            this.size = fileSize
                            this.name = it.fileName
                            this.path = it.filePath
                            this.entity = it
                        })
                        // Example: files of 300 and 200 bytes in the same section leave its
                        // totalSize at 500.
                        desSection.totalSize = desSection.totalSize.plus(fileSize)

                        when (it.type) {
                            0 -> typeSize0 += fileSize
                            1 -> typeSize1 += fileSize
                            2 -> typeSize2 += fileSize
                            3 -> typeSize3 += fileSize
                        }
                    }
                }

                // Pruning runs after the sums, so the recorded size of a file that is now empty or
                // missing still counts in its section and type totals.
                dataList?.forEach {
                    removeEmptySections(it)
                }

                sizeList = arrayListOf(typeSize0, typeSize1, typeSize2, typeSize3)
                // This load's lists are handed on as they are now: the next load replaces the
                // entries of dataList, not the lists that the UI holds.
                val sizes = sizeList
                val lists = ArrayList(dataList!!)

                uiThread {
                    // The value is set inside uiThread, on the main thread, which is the thread
                    // LiveData.setValue requires.
                    liveData.value = SizeData().apply {
                        this.sizeList = sizes
                        this.dataList = lists
                    }
                }
            }
        }

        return liveData
    }

    // 为指定类型重建各时间段的分组
    private fun initSections(index: Int) {
        dataList!![index] = arrayListOf()
        // The order of these thirteen sections defines the timeSection values used during a load.
        dataList!![index]!!.add(DescSectionBean(app.getString(R.string.just_now)))
        dataList!![index]!!.add(DescSectionBean(app.getString(R.string.before_one_hour)))
        dataList!![index]!!.add(DescSectionBean(app.getString(R.string.before_two_hours)))
        dataList!![index]!!.add(DescSectionBean(app.getString(R.string.before_four_hours)))
        dataList!![index]!!.add(DescSectionBean(app.getString(R.string.before_eight_hours)))
        dataList!![index]!!.add(DescSectionBean(app.getString(R.string.before_sixteen_hours)))
        dataList!![index]!!.add(DescSectionBean(app.getString(R.string.before_one_day)))
        dataList!![index]!!.add(DescSectionBean(app.getString(R.string.before_two_days)))
        dataList!![index]!!.add(DescSectionBean(app.getString(R.string.before_three_days)))
        dataList!![index]!!.add(DescSectionBean(app.getString(R.string.before_seven_days)))
        dataList!![index]!!.add(DescSectionBean(app.getString(R.string.before_fifteen_days)))
        dataList!![index]!!.add(DescSectionBean(app.getString(R.string.before_thirty_days)))
        dataList!![index]!!.add(DescSectionBean(app.getString(R.string.before_long)))
    }

    private fun removeEmptySections(list: ArrayList<MultiItemEntity>?) {
        // An explicit iterator lets entries be removed while the list is being walked.
        val iterator = list!!.listIterator()
        while (iterator.hasNext()) {
            val entity = iterator.next()
            when (entity.itemType) {
                // 100 为分组标题类型
                100 -> if (!(entity as DescSectionBean).hasSubItem()) {
                    iterator.remove()
                }
                else -> {
                    // Any entry whose type is not 100 is treated as a DescContentBean and removed
                    // when File.length returns 0, which it also does for a missing file.
                    val content = entity as DescContentBean

                    if (File(content.path).length() == 0L) {
                        iterator.remove()
                    }
                }
            }
        }
    }
}
