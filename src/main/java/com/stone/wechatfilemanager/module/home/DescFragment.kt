/*
 * Shows one category of scanned files as sectioned rows, lets the user check rows or whole
 * sections, and deletes, exports or opens the checked or clicked files. The owner creates the
 * fragment through newInstance. Its view type picks the export folder in onAttach, the grid or
 * list layout in updateList and the click action in handleItemClick. updateList must run before
 * deleteSelected or exportSelected, since both read the flat list it stores. Checkbox taps go to
 * SelectionManager, which keeps the selected size and calls back through onSectionChanged and
 * onSelectionComplete.
 */
package com.stone.wechatfilemanager.module.home

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import io.reactivex.functions.Predicate
import io.reactivex.schedulers.Schedulers
import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.support.v4.app.Fragment
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ProgressBar
import android.widget.Toast
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.chad.library.adapter.base.entity.MultiItemEntity
import com.stone.wechatfilemanager.R
import com.stone.wechatfilemanager.base.App
import com.stone.wechatfilemanager.base.AudioUtil
import com.stone.wechatfilemanager.data.FileCacheManager
import com.stone.wechatfilemanager.data.dao.FileDataBase
import com.stone.wechatfilemanager.module.gallery.GalleryActivity
import com.stone.wechatfilemanager.module.gallery.GalleryPhotoList
import com.stone.wechatfilemanager.module.home.data.DescContentBean
import com.stone.wechatfilemanager.module.home.data.DescSectionBean
import com.stone.wechatfilemanager.util.FileOpener
import com.stone.wechatfilemanager.widget.CustomCheckBox
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import org.jetbrains.anko.toast
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

class DescFragment : Fragment(), DescCallbacks.Listener {

    private var context: Context? = null

    private var recyclerView: RecyclerView? = null

    private var progressBar: ProgressBar? = null

    private var refreshLayout: SwipeRefreshLayout? = null

    /**
     * Read from the arguments in onAttach. Values below 2 give the four-column grid, 0 opens
     * images in the gallery, 2 plays audio, and any other value hands the file to FileOpener. It
     * also indexes the export_type array.
     */
    private var viewType: Int = 0

    private var presenter: SelectionManager? = null

    private var adapter: BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder>? = null

    /**
     * Flat adapter data set by updateList, with section entries (itemType 100) followed by their
     * rows (101). Being lateinit, it throws if read before the first updateList.
     */
    private lateinit var list: ArrayList<MultiItemEntity>

    /**
     * Count of paths handled by deleteFiles. It is bumped on the IO thread and compared with the
     * dialog max on the main thread.
     */
    private var deletedCount: Int = 0

    private var deleteDialog: ProgressDialog? = null

    private var exportDialog: ProgressDialog? = null

    /**
     * Per-type export folder fixed in onAttach; uniqueFile and exportItem write into it.
     */
    private var exportDir: File? = null

    private var exportTypes: Array<out String>? = null

    /**
     * Count of items exportFiles has attempted, bumped on the IO thread and shown as dialog
     * progress on the main thread.
     */
    private var exportedCount = 0

    companion object {

        private val key = "index"

        /**
         * Storing the view type under key is needed, since onAttach reads arguments with !! and
         * would throw for a fragment built any other way.
         */
        fun newInstance(viewType: Int): DescFragment {
            val fragment = DescFragment()
            val args = Bundle()
            args.putInt(key, viewType)
            fragment.arguments = args
            return fragment
        }

    }

    /**
     * Sets a vertical LinearLayoutManager as a side effect, so the recycler's layout always
     * matches the adapter built last.
     */
    private fun createListAdapter(list: ArrayList<MultiItemEntity>): DescLinearAdapter {
        val listAdapter = DescLinearAdapter(list, viewType)
        recyclerView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        return listAdapter
    }

    private fun createGridAdapter(list: ArrayList<MultiItemEntity>): DescGridAdapter {
        val gridAdapter = DescGridAdapter(list)
        // Rows that are not section headers take one of the four columns.
        recyclerView?.layoutManager = GridLayoutManager(context, 4, GridLayoutManager.VERTICAL, false)
        // section headers span the whole row
        gridAdapter.setSpanSizeLookup(BaseQuickAdapter.SpanSizeLookup { _, position ->
            if (list[position].itemType == 100) 4 else 1
        })
        return gridAdapter
    }


    /**
     * Returns the first free name in dir by inserting _1, _2 and so on before the first dot. If
     * photo.jpg and photo_1.jpg exist it yields photo_2.jpg, and a.tar.gz becomes a_1.tar.gz. Each
     * try rebuilds from the original name, so suffixes never stack.
     */
    private fun uniqueFile(dir: File, name: String): File {
        var file = File(dir, name)
        var suffix = 1
        while (file.exists()) {
            val index = name.indexOf(".")
            if (index == -1) {
                file = File(dir, name + "_" + suffix)
            } else {
                file = File(dir, name.substring(0, index) + "_" + suffix + name.substring(index))
            }
            suffix++
        }
        return file
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflated without a parent, so the layout's root params are not applied; the annotation
        // silences that lint warning.
        return layoutInflater.inflate(R.layout.fragment_desc, null)
    }

    /**
     * Called with freshly loaded data. Each call builds a new adapter and new listeners rather
     * than reusing the old ones. It also stops the refresh spinner and hides the progress bar.
     */
    fun updateList(totalSize: Long, list: ArrayList<MultiItemEntity>) {
        this.list = list
        presenter?.setTotalSize(totalSize)
        refreshLayout?.isRefreshing = false
        progressBar?.visibility = View.GONE
        adapter = if (viewType < 2) {
            createGridAdapter(list)
        } else {
            createListAdapter(list)
        }
        adapter?.setEmptyView(View.inflate(getContext(), R.layout.layout_list_empty, null))
        recyclerView?.adapter = adapter
        // Expands every section so its rows follow it in list, which the backward walk in
        // handleItemClick and the row removal in deleteSelected rely on.
        adapter?.expandAll()

        // Routes checkbox taps to the presenter by view id. A section checkbox passes its
        // CustomCheckBox status, while grid and linear row checkboxes share the same boolean
        // handling.
        adapter?.setOnItemChildClickListener(BaseQuickAdapter.OnItemChildClickListener { adapter, view, position ->
            when (view?.id ?: return@OnItemChildClickListener) {

                R.id.custom_checkbox_item_desc_section -> {
                    val customCheckBox = view as CustomCheckBox
                    presenter?.selectSection(position, customCheckBox.getCheckStatus(), list)
                }

                R.id.checkbox_item_grid_desc -> {
                    val checkBox = view as CheckBox
                    presenter?.selectItem(checkBox.isChecked, position, list)
                }

                R.id.checkbox_item_linear_desc -> {
                    val checkBox = view as CheckBox
                    presenter?.selectItem(checkBox.isChecked, position, list)
                }

            }

        })

        // A tap on the row itself opens it; section headers are ignored in handleItemClick.
        adapter?.setOnItemClickListener { _, _, position -> handleItemClick(list, position) }
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        val params = arguments
        // Throws if the fragment was not created through newInstance.
        viewType = params!!.getInt(key)
        this.context = context
        presenter = SelectionManager(this)
        exportTypes = context?.resources?.getStringArray(R.array.export_type)
        // The folder name comes from export_type by viewType, so the array needs an entry for each
        // view type in use. The folder itself is only created when an export starts.
        exportDir = File(Environment.getExternalStorageDirectory(), "wechat_file_export/" + exportTypes!![viewType])
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView = view.findViewById<View>(R.id.recycler_view_desc) as RecyclerView
        progressBar = view.findViewById<View>(R.id.progress_bar) as ProgressBar
        refreshLayout = view.findViewById<View>(R.id.swipe_refresh_layout) as SwipeRefreshLayout
        refreshLayout?.setColorSchemeColors(resources.getColor(R.color.colorPrimary))
        // A pull-to-refresh clears the selected size and starts a forced rescan, which writes the
        // files table anew; its finishLoad always refreshes the repository, which ends the
        // spinner through updateList.
        refreshLayout?.setOnRefreshListener {
            presenter?.setSelectedSize(0)
            FileCacheManager.loader.load(true)
        }
    }

    /**
     *  delete selected files
     */
    fun deleteSelected() {

        // Relies on onAttach having set the presenter. Nothing happens when the selected size is
        // zero or less.
        val size = presenter?.getSelectedSize()!!

        if (size > 0) {

            deletedCount = 0
            // Only configured here; deleteFiles sets its max and shows it once the list has been
            // updated.
            deleteDialog = ProgressDialog(activity)
            deleteDialog?.setTitle(R.string.delete)
            deleteDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            deleteDialog?.setCancelable(false)

            val stringList = ArrayList<String>()
            val desList = ArrayList<DescContentBean>()
            val removed = HashSet<MultiItemEntity>()

            doAsync {

                // Runs off the main thread over a copy of the shared flat list and edits the
                // database and the FileCacheManager buffer in place; the rows leave the shared list
                // on the UI thread, and files are only removed from disk later.
                val iterator = ArrayList(list).listIterator()

                while (iterator.hasNext()) {
                    val element = iterator.next()
                    // Each checked row in a section is dropped from the section, the database and
                    // the FileCacheManager buffer at once. The selected size shrinks by the row's
                    // size, so 5 MB selected minus a 2 MB row leaves 3 MB.
                    if (element.itemType == 100) {
                        val sectionBean = element as DescSectionBean
                        desList.clear()
                        desList.addAll(sectionBean.subItems)
                        for (item in desList) {
                            if (item.checked) {
                                // prepare delete file from disk
                                stringList.add(item.path)
                                // update selected size
                                presenter!!.setSelectedSize(presenter!!.getSelectedSize() - item.size)
                                // delete from db
                                FileDataBase.getInstance(context).fileDao().delete(item.entity)
                                FileCacheManager.getFiles().remove(item.entity)
                                // remove sub item
                                sectionBean.removeSubItem(item)
                            }
                        }

                        // A section whose checkStatus is 2 leaves the flat list. Any other section
                        // stays and has its status reset to 0.
                        if (sectionBean.checkStatus == 2) {
                            removed.add(element)
                        } else {
                            sectionBean.checkStatus = 0
                        }
                    } else {
                        // removeSubItem leaves a row's checked flag set, so rows taken out of
                        // their section above are still caught here when the scan reaches them.
                        val bean = element as DescContentBean
                        if (bean.checked) {
                            removed.add(element)
                        }
                    }
                }

                uiThread {
                    // The shared list is only edited here on the UI thread after the scan, so the
                    // adapter's data changes in one step.
                    list.removeAll(removed)
                    adapter?.notifyDataSetChanged()
                    // Disk deletion starts only after the database, cache and list no longer hold
                    // the rows.
                    deleteFiles(stringList)
                    activity.toast(getString(R.string.delete_complete))
                }
            }

        }

    }

    fun exportSelected() {

        // Like deleteSelected, this needs the presenter and returns early when nothing is
        // selected.
        val size = presenter?.getSelectedSize()!!

        if (size <= 0) {
            return
        } else {
            exportedCount = 0
            exportDialog = ProgressDialog(activity)
            exportDialog?.setTitle(R.string.exporting)
            exportDialog?.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            exportDialog?.setCancelable(false)

            val selectedItems = ArrayList<DescContentBean>()
            // Scans a copy of list on the IO thread. Only section entries are read, and their
            // checked subItems are gathered in section order.
            Observable.fromIterable(ArrayList<MultiItemEntity>().apply {
                addAll(list)
            })
                    .subscribeOn(Schedulers.io())
                    .filter(Predicate<MultiItemEntity> { it.itemType == 100 })
                    .map(Function<MultiItemEntity, DescSectionBean> { it as DescSectionBean })
                    .doOnNext(Consumer<DescSectionBean> {
                        for (item in it.subItems) {
                            if (item.checked) {
                                selectedItems.add(item)
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(Action { exportFiles(selectedItems) })
                    .subscribe()

        }

    }

    /**
     *  delete files from disk while showing progress
     *  @param list file path list
     */
    private fun deleteFiles(list: ArrayList<String>) {
        val disposables = CompositeDisposable()
        deleteDialog?.max = list.size
        // Cancel disposes the stream, so paths already handled stay deleted, the rest are kept,
        // and the final refresh is skipped.
        deleteDialog?.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                DialogInterface.OnClickListener { dialog, _ ->
                    disposables.dispose()
                    dialog.cancel()
                })
        deleteDialog?.show()
        disposables.add(Observable.fromIterable(list)
                .subscribeOn(Schedulers.io())
                .doOnNext(Consumer<String> {
                    // The result of delete is ignored, so a path counts as handled whether or not
                    // the file went away.
                    File(it).delete()
                    deletedCount++
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(Consumer<String> {
                    deleteDialog?.progress = deletedCount
                    // The dialog closes and the list refreshes again once every queued path has
                    // been handled.
                    if (deletedCount == deleteDialog?.max) {
                        deleteDialog?.dismiss()
                        adapter?.notifyDataSetChanged()
                    }
                })
                .subscribe())
    }

    /**
     *  copy files to the export directory while showing progress
     *  @param list items to export
     */
    private fun exportFiles(list: ArrayList<DescContentBean>) {
        // Creates the type's folder on the first export; mkdirs does nothing when it already
        // exists.
        exportDir!!.mkdirs()
        val disposables = CompositeDisposable()
        exportDialog?.max = list.size
        // Cancel disposes the stream, so the completion step below never runs and no completion
        // toast appears.
        exportDialog?.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                DialogInterface.OnClickListener { dialog, _ ->
                    disposables.dispose()
                    dialog.cancel()
                })
        exportDialog?.show()
        disposables.add(Observable.fromIterable(list)
                .subscribeOn(Schedulers.io())
                .doOnNext(Consumer<DescContentBean> {
                    // Counted even when exportItem failed, so the dialog can reach its max with
                    // some copies missing.
                    exportItem(it)
                    exportedCount++
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(Consumer<DescContentBean> {
                    exportDialog?.progress = exportedCount
                })
                .doOnComplete(Action {
                    // Runs only once every item has been attempted without a cancel.
                    exportDialog?.dismiss()
                    activity.toast(getString(R.string.export_complete))
                })
                .subscribe())
    }

    private fun exportItem(content: DescContentBean) {
        try {
            // Read failures are only logged; the caller still counts the item, so progress counts
            // attempts rather than successful copies.
            // use closes both streams on the error path too.
            FileInputStream(File(content.path)).use { fis ->
                FileOutputStream(uniqueFile(exportDir!!, content.name)).use { fos ->
                    val buffer = ByteArray(8 * 1024)
                    var read = fis.read(buffer)
                    while (read != -1) {
                        fos.write(buffer, 0, read)
                        read = fis.read(buffer)
                    }
                    fos.flush()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    /**
     * Listener callback from the presenter; it redraws only the row at position.
     */
    override fun onSectionChanged(position: Int) {
        adapter?.notifyItemChanged(position)
    }

    /**
     * Listener callback that redraws every row, used when a selection change touches many rows.
     */
    override fun onSelectionComplete() {
        adapter?.notifyDataSetChanged()
    }

    /**
     *  handle item click event
     */
    private fun handleItemClick(list: List<MultiItemEntity>, position: Int) {

        val bean = list[position]
        // Only content rows react; a click on a section header does nothing.
        if (bean.itemType == 101) {

            val content = bean as DescContentBean
            when (viewType) {

                2 -> {
                    playAudio(content, position)
                }

                0 -> {
                    var section: DescSectionBean? = null
                    var startPosition = -1
                    // Walks back to the owning section, counting rows on the way, to get the
                    // clicked row's index inside it. With the section at 3 and a click at 5, rows
                    // 5 and 4 are counted and startPosition ends at 1.
                    for (sectionIndex in position downTo 0) {
                        val element = list[sectionIndex]
                        if (element.itemType == 100) {
                            section = element as DescSectionBean
                            break
                        } else {
                            startPosition++
                        }
                    }
                    val images = ArrayList<String>()
                    if (section != null) {
                        // Hands the gallery every path in the section in subItems order, so
                        // startPosition lines up as long as the flat rows follow that order.
                        Observable.fromIterable(section.subItems)
                                .subscribeOn(Schedulers.io())
                                .doOnNext(Consumer<DescContentBean> { desc -> images.add(desc.path) })
                                .observeOn(AndroidSchedulers.mainThread())
                                .doOnComplete(Action {
                                    openGallery(images, startPosition)
                                })
                                .subscribe()
                    }
                }

                else -> {
                    FileOpener.openFile(activity, content.path)
                }
            }
        }
    }

    /**
     *  open gallery
     *  @param list image path list
     *  @param position selected item index
     */
    private fun openGallery(list: ArrayList<String>, position: Int) {
        val intent = Intent(activity, GalleryActivity::class.java)
        val bundle = Bundle()
        // The path list goes through the GalleryPhotoList singleton; only the start index travels
        // in the bundle, under current_position.
        GalleryPhotoList.getInstance().photos = list
        bundle.putInt("current_position", position)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    /**
     *  play audio files
     *  @param bean audio item
     *  @param position item position
     */
    private fun playAudio(bean: DescContentBean, position: Int) {
        // Each callback sets the bean's playing and paused flags and redraws only the clicked row.
        // Pausing also shows a short toast through the application context.
        AudioUtil.getInstance().playAmr(bean.name, bean.path, object : AudioUtil.PlaybackListener {
            override fun onStart() {
                bean.paused = false
                bean.playing = true
                adapter?.notifyItemChanged(position)
            }

            override fun onComplete() {
                bean.paused = false
                bean.playing = false
                adapter?.notifyItemChanged(position)
            }

            override fun onPause() {
                bean.paused = true
                bean.playing = false
                adapter?.notifyItemChanged(position)
                Toast.makeText(App.Companion.appContext, R.string.pause, Toast.LENGTH_SHORT).show()
            }

        })
    }

}
