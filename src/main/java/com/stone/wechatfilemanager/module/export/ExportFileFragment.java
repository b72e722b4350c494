/*
 * Lists the files of one export folder, chosen by the tab index in its arguments, and keeps
 * selection totals that drive the host's header. Loading lists the folder on an I/O thread and
 * sums the file sizes. It then builds a grid adapter for the first two tabs or a linear one for
 * the rest. Each check adds to or subtracts from selectedSize, and updateCheckStatus turns the two
 * sizes into a 0/1/2 status reported through ExportStatusListener. Deletion, select-all and
 * gallery opening run through RxJava chains that share the files list and size fields.
 */
package com.stone.wechatfilemanager.module.export;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.stone.wechatfilemanager.R;
import com.stone.wechatfilemanager.base.App;
import com.stone.wechatfilemanager.base.AudioUtil;
import com.stone.wechatfilemanager.module.gallery.GalleryActivity;
import com.stone.wechatfilemanager.module.gallery.GalleryPhotoList;
import com.stone.wechatfilemanager.util.FileOpener;
import com.stone.wechatfilemanager.util.ThreadUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 显示导出文件列表的fragment
 */

public class ExportFileFragment extends Fragment {

    private Context context;
    private RecyclerView recyclerView;
    private BaseQuickAdapter adapter;
    private List<ExportFile> files;
    private ProgressBar progressBar;
    private ExportStatusListener listener;
    private int tabIndex;
    /**
     * 0 when nothing is selected, 2 when the selected bytes equal the total, 1 otherwise.
     */
    private int checkStatus;
    /**
     * Selection is tracked by bytes, not by count, so selecting only zero-byte files still reports
     * status 0, and deleteSelected then does nothing.
     */
    private long totalSize;
    private long selectedSize;
    /**
     * Counts successful deletions in the current run and serves as the progress dialog's position.
     */
    private int deletedCount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        context = getContext();
        return View.inflate(context, R.layout.fragment_detail, null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ExportStatusListener) {
            listener = (ExportStatusListener) context;
        } else {
            // A host that does not implement ExportStatusListener fails here at attach time rather
            // than on the first status report.
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the index argument set by the host's pager; a missing arguments bundle throws
        // here.
        tabIndex = getArguments().getInt("index");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview_detail);
        progressBar = (ProgressBar) view.findViewById(R.id.pb_detail);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
        loadFiles();
    }

    private void loadFiles() {
        String[] typeNames = getResources().getStringArray(R.array.export_type);
        //根据tab查找对应的文件夹
        File root = new File(Environment.getExternalStorageDirectory(), "wechat_file_export");
        if (!root.exists() || !root.isDirectory()) {
            root.mkdirs();
        }
        File dir = new File(root, typeNames[tabIndex]);
        if (!dir.exists() || !dir.isDirectory()) {
            dir.mkdirs();
        }
        // Filled on an I/O thread and handed to an adapter only in showFiles, after completion, on
        // the main thread. Entries include subfolders, whose length() also goes into totalSize.
        files = new ArrayList<>();
        //列出文件夹下的文件并统计总大小
        Observable.just(dir)
                .subscribeOn(Schedulers.io())
                .flatMap(file -> Observable.fromArray(dir.listFiles()))
                .doOnNext(file -> {
                    totalSize += file.length();
                    files.add(new ExportFile(file));
                })
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete(this::showFiles)
                .subscribe();
    }

    /**
     * Tabs 0 and 1 use a three-column grid and later tabs a vertical list; the adapter is created
     * here, only after loading has completed.
     */
    private void showFiles() {
        progressBar.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        if (tabIndex > 1) {
            useLinearLayout();
        } else {
            useGridLayout();
        }

        // The adapters register only their check boxes as child click views, so both IDs lead to
        // onItemChecked.
        adapter.setOnItemChildClickListener((quickAdapter, view, i) -> {
            switch (view.getId()) {
                case R.id.cb_detail_item_grid:
                case R.id.cb_detail_item_linear:
                    onItemChecked((CheckBox) view, i);
                    break;
            }
        });
        adapter.setOnItemClickListener((quickAdapter, view, i) -> onItemClicked(i));
        adapter.bindToRecyclerView(recyclerView);
        adapter.setEmptyView(R.layout.layout_list_empty);
    }

    /**
     * 选中时的监听
     *
     * @param view
     * @param position
     */
    private void onItemChecked(CheckBox view, int position) {
        // Reads the box's state after the click and moves the file's current length into or out of
        // selectedSize. For example, with a total of 300, checking a 100-byte file gives 100 and
        // status 1.
        boolean checked = view.isChecked();
        ExportFile exportFile = files.get(position);
        exportFile.selected = checked;
        long fileSize = exportFile.file.length();
        if (checked) {
            selectedSize += fileSize;
        } else {
            selectedSize -= fileSize;
        }
        updateCheckStatus();
    }

    /**
     * With totalSize 300, selected 0 gives status 0, 300 gives 2 and 120 gives 1. Both host
     * callbacks run, so the header box and the delete button colour stay in step.
     */
    private void updateCheckStatus() {
        if (selectedSize == 0) {
            checkStatus = 0;
        } else if (selectedSize == totalSize) {
            checkStatus = 2;
        } else {
            checkStatus = 1;
        }
        listener.onCheckStatusChanged(checkStatus);
        listener.onButtonColorChanged(checkStatus);
    }

    private void useLinearLayout() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new LinearAdapter(files);
    }

    private void useGridLayout() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(gridLayoutManager);
        adapter = new GridAdapter(files);
    }

    /**
     * Iterates a copy because each successful delete removes its item from files on the UI thread
     * while the I/O thread is still walking. The dialog's maximum is the whole list's size, while
     * progress counts only successful deletions.
     */
    public void deleteSelected() {
        if (selectedSize > 0) {
            // Halts any scrolling before items start being removed.
            recyclerView.stopScroll();
            List<ExportFile> releaseList = new ArrayList<>();
            releaseList.addAll(files);
            deletedCount = 0;
            //删除的进度条
            ProgressDialog progressDialog = new ProgressDialog(getContext());
            progressDialog.setMax(releaseList.size());
            progressDialog.setTitle(getString(R.string.deleting));
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(false);
            // Cancel only closes the dialog; the deletion chain keeps running, and
            // onDeleteFinished cancels the dialog again at the end.
            progressDialog.setButton(ProgressDialog.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                    (dialog, which) -> dialog.cancel());
            progressDialog.show();
            //使用观察者模式进行删除
            Observable.fromIterable(releaseList)
                    .subscribeOn(Schedulers.io())
                    .filter(exportFile -> exportFile.selected)
                    .doOnNext(exportFile -> deleteFile(progressDialog, exportFile))
                    .observeOn(AndroidSchedulers.mainThread())
                    // Posted, so it runs after the changes that each deleteFile posted.
                    .doOnComplete(() -> App.Companion.getMainHandler().post(() -> onDeleteFinished(progressDialog)))
                    .subscribe();
        }
    }

    /**
     * Runs on the I/O thread for each selected item, and an item marked playing or paused pauses
     * the shared player first. The size is read before deleting, since a deleted file reports
     * length 0. A failed delete leaves the item, the totals and the progress as they were.
     */
    private void deleteFile(ProgressDialog progressDialog, ExportFile exportFile) {
        File file = exportFile.file;
        if (exportFile.paused || exportFile.playing) {
            AudioUtil.getInstance().pause();
        }
        long size = file.length();
        if (file.delete()) {
            // Posted to the UI thread, which reads the totals, the list and the dialog.
            ThreadUtil.runOnUiThread(() -> {
                totalSize -= size;
                selectedSize -= size;
                files.remove(exportFile);
                progressDialog.setProgress(++deletedCount);
            });
        }
    }

    /**
     * Runs after all posted removals, so the redraw and the recomputed status see the final
     * totals. When every delete succeeds, selectedSize returns to 0 and status 0 is reported.
     */
    private void onDeleteFinished(ProgressDialog progressDialog) {
        progressDialog.cancel();
        Toast.makeText(App.Companion.getAppContext(), R.string.delete_complete, Toast.LENGTH_SHORT).show();
        adapter.notifyDataSetChanged();
        updateCheckStatus();
    }

    /**
     * 播放或打开
     *
     * @param i
     */
    private void onItemClicked(int i) {
        // Tab 0 opens the gallery over every file of the tab, starting at the clicked one; tab 2
        // plays the file as audio; other tabs pass the path to FileOpener.
        ExportFile file = files.get(i);
        if (tabIndex == 0) {
            ArrayList<String> paths = new ArrayList<>();
            // Paths are collected off the main thread in list order, so index i in paths matches
            // the clicked item.
            Observable.fromIterable(files)
                    .subscribeOn(Schedulers.io())
                    .map(exportFile -> {
                        return exportFile.file.getAbsolutePath();
                    })
                    .doOnNext(PathCollector.create(paths))
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(() -> openGallery(paths, i))
                    .subscribe();
        } else if (tabIndex == 2) {
            playAudio(file, i);
        } else {
            FileOpener.openFile(getContext(),file.file.getAbsolutePath());
        }
    }

    /**
     * The path list travels through the GalleryPhotoList singleton rather than the intent; only
     * the start position goes in as an extra.
     */
    private void openGallery(ArrayList<String> paths, int position) {
        Intent intent = new Intent(getContext(), GalleryActivity.class);
        Bundle bundle = new Bundle();
        GalleryPhotoList.getInstance().photos = paths;
        bundle.putInt("current_position", position);
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 播放音频
     *
     * @param file
     * @param i
     */
    private void playAudio(ExportFile file, int i) {
        // Either flag set marks the item as the active audio item; adapters and deleteFile read
        // them only as paused || playing. onComplete clears both.
        AudioUtil.getInstance().playAmr(file.file.getName(), file.file.getAbsolutePath(), new AudioUtil.PlaybackListener() {
            @Override
            public void onStart() {
                file.playing = true;
                file.paused = false;
                // Redraws only row i, where LinearAdapter shows the audio highlight from these
                // flags.
                adapter.notifyItemChanged(i);
            }

            @Override
            public void onComplete() {
                file.playing = false;
                file.paused = false;
                adapter.notifyItemChanged(i);
            }

            @Override
            public void onPause() {
                file.playing = false;
                file.paused = true;
                adapter.notifyItemChanged(i);
                Toast.makeText(App.Companion.getAppContext(), R.string.pause, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Read by the host on tab switches to sync the header.
     */
    public int getCheckStatus() {
        return checkStatus;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference taken in onAttach(Context).
        listener = null;
    }

    /**
     * With a zero total, only status 0 is reported and nothing is stored, so the header resets.
     * Otherwise 2 selects every file and sets selectedSize to totalSize, and any other status
     * clears every file and zeroes it. For example, status 1 from the header deselects all.
     */
    public void applyCheckStatus(int status) {
        if (totalSize == 0) {
            listener.onCheckStatusChanged(0);
            listener.onButtonColorChanged(0);
            return;
        }
        checkStatus = status;
        boolean allSelected = status == 2;
        selectedSize = allSelected ? totalSize : 0;
        if (files != null && files.size() > 0) {
            final boolean finalStatus = allSelected;//0和1都不选，2全选
            // Items whose flag already matches are left as they are; the whole list is then
            // redrawn. The flags change on the main thread, as in onItemChecked.
            Observable.fromIterable(files)
                    .subscribeOn(AndroidSchedulers.mainThread())
                    .filter(exportFile -> exportFile.selected != finalStatus)
                    .doOnNext(exportFile -> {
                        exportFile.selected = finalStatus;
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnComplete(() -> adapter.notifyDataSetChanged())
                    .subscribe();
        }

    }

    /**
     * Implemented by the hosting activity; both methods receive the same 0/1/2 status.
     */
    interface ExportStatusListener {
        void onCheckStatusChanged(int checkStatus);

        void onButtonColorChanged(int checkStatus);
    }
}
