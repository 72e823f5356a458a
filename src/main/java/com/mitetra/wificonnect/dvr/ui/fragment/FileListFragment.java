/*
 * Shows a two-column grid of photo or video files, held either on the device or locally, with
 * group header rows (itemType -99) between the file rows. Data handed in before the view exists
 * waits in fileDomains, and initData moves it into the adapter. A tap opens a preview or the video
 * player, or toggles a check in edit mode. The host's delete, share and download calls all act on
 * the checked list. Downloads run a DownloadTask on an IO executor that posts progress back to the
 * main thread for a ProgressDialog. Deletions from the view model or from a FILE_REMOVE bus event
 * both end in freshAfterDelete.
 */
package com.mitetra.wificonnect.dvr.ui.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.util.IOUtils;
import com.garsavex.libcommon.executor.ArchTaskExecutor;
import com.garsavex.libcommon.extension.LiveDataBus;
import com.garsavex.libcommon.utils.AntiShakeUtil;
import com.garsavex.libcommon.utils.FileTypeUtils;
import com.garsavex.libcommon.utils.SpUtils;
import com.garsavex.libcommon.utils.ToastUtil;
import com.mitetra.wificonnect.dvr.DvrModule;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.base.BaseFragment;
import com.mitetra.wificonnect.dvr.data.Constant;
import com.mitetra.wificonnect.dvr.data.FileManager;
import com.mitetra.wificonnect.dvr.data.bean.DownLoadInfo;
import com.mitetra.wificonnect.dvr.data.bean.FileDomain;
import com.mitetra.wificonnect.dvr.data.bean.event.EditModeChangeEvent;
import com.mitetra.wificonnect.dvr.data.bean.event.FileRemoveEvent;
import com.mitetra.wificonnect.dvr.data.bean.event.FileSelectSateEvent;
import com.mitetra.wificonnect.dvr.data.bean.event.NewFileEvent;
import com.mitetra.wificonnect.dvr.databinding.FragmentFileListBinding;
import com.mitetra.wificonnect.dvr.net.DownloadManager;
import com.mitetra.wificonnect.dvr.ui.activity.PhotoPreviewActivity;
import com.mitetra.wificonnect.dvr.ui.activity.VideoActivity;
import com.mitetra.wificonnect.dvr.ui.adapter.AbstractFileListAdapter;
import com.mitetra.wificonnect.dvr.ui.adapter.FileListGridAdapter;
import com.mitetra.wificonnect.dvr.ui.view.dialog.DialogManager;
import com.mitetra.wificonnect.dvr.ui.view.dialog.NoticeDialog;
import com.mitetra.wificonnect.dvr.ui.view.dialog.ProgressDialog;
import com.mitetra.wificonnect.dvr.ui.view.dialog.SingleBtnDialog;
import com.mitetra.wificonnect.dvr.util.ShareUtil;
import com.mitetra.wificonnect.dvr.util.Strings;
import com.mitetra.wificonnect.dvr.util.WifiUtil;
import com.mitetra.wificonnect.dvr.util.glide.GlideApp;
import com.mitetra.wificonnect.dvr.vm.AbstractFileVM;
import com.mitetra.wificonnect.dvr.vm.FileVMFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class FileListFragment extends BaseFragment<FragmentFileListBinding> {
    /**
     * Holds rows handed in before initData has built the adapter. setData also keeps it in step
     * with the adapter later on.
     */
    private List<FileDomain> fileDomains = new ArrayList<>();

    private String pageTag;
    private AbstractFileListAdapter fileListAdapter;
    private AbstractFileVM abstractFileVM;

    /**
     * Compared with Constant.FileType.PHOTO and OTHER. The default is replaced by the "type"
     * argument in initData.
     */
    private int type = 1;

    /**
     * Compared with Constant.FileFrom.DEVICE and LOCAL to pick the view model, the preview source
     * and the share paths.
     */
    private int from = 1;

    private ProgressDialog downloadDialog;

    private boolean isEditMode;
    /**
     * The checked file rows, in the order they were checked. download, share and delete act on
     * this list. It is emptied by setEditMode(false) and rebuilt by selectAll. The same list
     * object is passed to DownloadTask, so the task reads it while it runs.
     */
    private List<FileDomain> mSelectedFiles = new ArrayList<>();
    private boolean cancelDownload = false;

    private int mWhereFrom = 1;

    /**
     * Puts the three ints under the keys that initData reads back. initData calls getArguments()
     * without a null check, so instances must be built here.
     */
    public static FileListFragment newInstance(int type, int from, int whereFrom) {
        Bundle args = new Bundle();
        FileListFragment fragment = new FileListFragment();
        args.putInt("type", type);
        args.putInt("from", from);
        args.putInt("whereFrom", whereFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.fragment_file_list;
    }


    @Override
    protected void initData(Bundle savedInstanceState) {
        type = getArguments().getInt("type");
        from = getArguments().getInt("from");
        mWhereFrom = getArguments().getInt("whereFrom");
        // The view model depends only on from. It supplies the per-date group counts and performs
        // deletions.
        abstractFileVM = FileVMFactory.getFileVM(getActivity(), from);

        mBinding.rv.setLayoutManager(new GridLayoutManager(getActivity(), 2));

        mBinding.ivEmpty.setImageResource(type == Constant.FileType.PHOTO ? R.drawable.ic_no_image : R.drawable.ic_no_video);
        mBinding.tvEmpty.setText(type == Constant.FileType.PHOTO ? R.string.none_photo : R.string.none_video);


        fileListAdapter = new FileListGridAdapter();
        fileListAdapter.setFrom(from);
        fileListAdapter.setOnItemClickListener((adapter, view, position) -> {
            FileDomain fileDomain = (FileDomain) adapter.getItem(position);
            // Header rows never react to taps, in or out of edit mode.
            if (fileDomain.itemType == -99) {
                return;
            }
            if (isEditMode) {
                fileDomain.isCheck = !fileDomain.isCheck;
                if (fileDomain.isCheck) {
                    mSelectedFiles.add(fileDomain);
                    // Selection events: 1 when the first item is checked, 2 when the count equals
                    // the number of file rows (header rows left out), and 0 when the last item is
                    // unchecked.
                    if (mSelectedFiles.size() == 1) {
                        LiveDataBus.get().with("FILE_SELECT_STATE", FileSelectSateEvent.class).postValue(new FileSelectSateEvent(1));
                    }

                    // The number of file rows is counted afresh on every check. For example, rows
                    // [H, a, b, H, c] give 3, so checking the third file posts state 2.
                    int files = 0;
                    for (FileDomain f : fileListAdapter.getData()) {
                        if (f.itemType != -99) files++;
                    }
                    if (mSelectedFiles.size() == files) {
                        LiveDataBus.get().with("FILE_SELECT_STATE", FileSelectSateEvent.class).postValue(new FileSelectSateEvent(2));
                    }

                } else {
                    mSelectedFiles.remove(fileDomain);
                    if (mSelectedFiles.size() == 0) {
                        LiveDataBus.get().with("FILE_SELECT_STATE", FileSelectSateEvent.class).postValue(new FileSelectSateEvent(0));
                    }
                }
                // Only the tapped row is rebound, to redraw its check mark.
                adapter.notifyItemChanged(position);
            } else {
                // When AntiShakeUtil.antiShake() reports true, the tap is dropped before any
                // screen is opened.
                if (AntiShakeUtil.antiShake()) {
                    return;
                }
                if (fileDomain.isPicture) {
                    // A device file is previewed alone, from its downloaded copy.
                    // inJustDecodeBounds reads only the image size, without allocating a bitmap.
                    // If the file can't be decoded, the width and height come out as -1.
                    if (from == Constant.FileFrom.DEVICE) {
                        String filePath = FileManager.getDownloadPath(fileDomain.getName());
                        ArrayList<FileDomain> dynamicPic = new ArrayList<>();
                        BitmapFactory.Options op = new BitmapFactory.Options();
                        op.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(filePath, op);
                        fileDomain.width = op.outWidth;
                        fileDomain.height = op.outHeight;
                        dynamicPic.add(fileDomain);

                        PhotoPreviewActivity.start(getActivity(), dynamicPic, 0, from, mWhereFrom, type);
                    } else {
                        // Header rows are left out, and index is the tapped file's position among
                        // the file rows only. For example, tapping c in [H, a, b, H, c] gives
                        // index 2 in a list of three.
                        ArrayList<FileDomain> fileDomains = new ArrayList<>();
                        int index = -1;
                        int p = -1;
                        for (FileDomain f : fileListAdapter.getData()) {
                            if (f.itemType != -99) {
                                p++;
                                if (f.equals(fileDomain)) {
                                    index = p;
                                }
                                fileDomains.add(f);
                            }
                        }

                        PhotoPreviewActivity.start(getActivity(), fileDomains, index, from, mWhereFrom, type);
                    }
                } else {
                    // Every non-picture row opens VideoActivity. The boolean is true only when
                    // this list's type is OTHER.
                    VideoActivity.start(getActivity(), fileDomain, type == Constant.FileType.OTHER, mWhereFrom);
                }
            }
        });

        // Right after creation the empty view reflects only the buffered rows. setData and
        // addFileDomains update it later.
        if (fileDomains.size() == 0) {
            mBinding.layoutEmpty.setVisibility(View.VISIBLE);
        } else {
            mBinding.layoutEmpty.setVisibility(View.GONE);
        }
        fileListAdapter.addData(fileDomains);
        mBinding.rv.setAdapter(fileListAdapter);
        // Image loading is paused while scrolling down (dy > 0) and resumed when scrolling stops.
        // The whole grid is then rebound so that skipped thumbnails load. Scrolling up never
        // pauses.
        mBinding.rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    GlideApp.with(requireContext().getApplicationContext()).onStart();
                    fileListAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    GlideApp.with(requireContext().getApplicationContext()).onStop();
                }
            }
        });
    }

    /**
     * Does nothing before the binding exists. Otherwise the refresh is queued on the
     * RecyclerView's message queue rather than run at once.
     */
    public void update() {
        if (mBinding != null) {
            mBinding.rv.post(() -> {
                fileListAdapter.notifyDataSetChanged();
            });
        }

    }

    @Override
    protected void initEvent() {
        super.initEvent();
        // Every instance of this fragment observes the same bus key. The three-field match lets
        // only the list that shows the removed files refresh. The observer is bound to this
        // fragment's lifecycle.
        LiveDataBus.get().with("FILE_REMOVE", FileRemoveEvent.class)
                .observe(this, fileRemoveEvent -> {
                    if (from == fileRemoveEvent.from
                            && mWhereFrom == fileRemoveEvent.whereFrom
                            && type == fileRemoveEvent.type) {
                        freshAfterDelete(fileRemoveEvent.fileDomains);
                    }
                });
    }

    /**
     * 手动请求删除后刷新
     */
    private void freshAfterDelete(List<FileDomain> delList) {

        // Counts are keyed by the date part of FileDomain.time. They are only adjusted for LOCAL
        // lists, where date headers are dropped once their last file goes.
        HashMap<String, Integer> countMap = abstractFileVM.getGroupCountMap(type);

        List<FileDomain> data = fileListAdapter.getData();
        for (FileDomain f : delList) {
            data.remove(f);
            if (from == Constant.FileFrom.LOCAL) {
                // The group key is the text before the first space in time. A count of 3 becomes 2
                // and the header stays. A count of 1 becomes 0, the key is removed and the header
                // row is taken out.
                String[] dt = f.time.split(" ");
                Integer num = countMap.get(dt[0]);
                if (num != null && num > 0) {
                    countMap.put(dt[0], num - 1);
                }

                if (num != null && num - 1 <= 0) {
                    countMap.remove(dt[0]);
                    // A header-shaped object with the same date and itemType -99 is passed to
                    // data.remove, which removes the first row equal to it.
                    FileDomain group = new FileDomain();
                    group.time = dt[0];
                    group.itemType = -99;
                    data.remove(group);
                }
            }
        }
        // Both branches end in a full rebind, because setEditMode(false) also clears the checks
        // and notifies the adapter.
        if (isEditMode) {
            setEditMode(false);
        } else {
            fileListAdapter.notifyDataSetChanged();
        }
        if (fileListAdapter.getData().size() == 0) {
            mBinding.layoutEmpty.setVisibility(View.VISIBLE);
        } else {
            mBinding.layoutEmpty.setVisibility(View.GONE);
        }
        // EDIT_MODE with 0 is posted after every refresh, whether or not edit mode was on.
        LiveDataBus.get().with("EDIT_MODE", EditModeChangeEvent.class).postValue(new EditModeChangeEvent(0));
    }


    /**
     * Needs a non-empty list, because fileDomains.get(0) feeds the first progress text. download()
     * only calls this after checking that the selection isn't empty.
     */
    private void showDownloadDialog(List<FileDomain> fileDomains) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        downloadDialog = new ProgressDialog(activity);
        downloadDialog.setCancelable(false);
        // The listener only sets the task's cancel flag. The running task stops at its next read
        // or before its next file.
        downloadDialog.setOnCancelListener(() -> {
            if (currentDownloadTask != null) {
                currentDownloadTask.cancel();
            }
            ToastUtil.showShortToast(DvrModule.getCurrentActivity(), R.string.download_cancel);
        });
        // The counter starts at "0/N" and the byte text at "0 B/size of the first file (0%)".
        downloadDialog.setIndex(String.format(Locale.ENGLISH, "%d/%d", 0, fileDomains.size()));
        downloadDialog.setProgress(0);
        downloadDialog.setProgressText(String.format(Locale.ENGLISH, "%s/%s(%d%%)", Strings.readableFileSize(0L), Strings.readableFileSize(fileDomains.get(0).size), 0));
        downloadDialog.show();

        currentDownloadTask = new DownloadTask(fileDomains);
        currentDownloadTask.setDownloadCallback(new DownloadTask.DownloadCallback() {
            @Override
            public void onProgress(int fileIndex, long downloaded, long size) {
                // Whole percent of the current file. For example, 512 of 2048 bytes gives 25.
                long per = downloaded * 100L / size;
                downloadDialog.setProgress((int) per);
                downloadDialog.setProgressText(String.format(Locale.ENGLISH, "%s/%s(%d%%)", Strings.readableFileSize(downloaded), Strings.readableFileSize(size), (int) per));
            }

            @Override
            public void onComplete(int fileIndex, int size, String path) {
                // Finishing file k of N (k = fileIndex + 1 < N) advances the counter to "k/N" and
                // announces the new local file. The last file instead closes the dialog, leaves
                // edit mode, announces the file and posts EDIT_MODE 0.
                if (fileIndex + 1 < size) {
                    downloadDialog.setIndex(String.format(Locale.ENGLISH, "%d/%d", fileIndex + 1, size));
                    // The file's path decides the tag: getFileType returning 2 is tagged PHOTO and
                    // any other result VIDEO.
                    LiveDataBus.get().with("HAS_NEW_FILE", NewFileEvent.class).postValue(new NewFileEvent(path, FileTypeUtils.getFileType(path) == 2 ? Constant.FileType.PHOTO : Constant.FileType.VIDEO, Constant.FileFrom.LOCAL));
                } else {
                    ToastUtil.showShortToast(DvrModule.getCurrentActivity(), R.string.download_complete);
                    downloadDialog.dismiss();
                    setEditMode(false);
                    LiveDataBus.get().with("HAS_NEW_FILE", NewFileEvent.class).postValue(new NewFileEvent(path, FileTypeUtils.getFileType(path) == 2 ? Constant.FileType.PHOTO : Constant.FileType.VIDEO, Constant.FileFrom.LOCAL));
                    LiveDataBus.get().with("EDIT_MODE", EditModeChangeEvent.class).postValue(new EditModeChangeEvent(0));
                }
            }

            @Override
            public void onFailed() {
                ToastUtil.showShortToast(DvrModule.getCurrentActivity(), R.string.download_fail);
                downloadDialog.dismiss();
            }
        });

        // The task runs off the main thread. Only its callbacks come back to the main executor.
        ArchTaskExecutor.getIOThreadExecutor().execute(currentDownloadTask);

    }

    /**
     * With nothing checked, a single-button prompt asks the user to select files. Otherwise a
     * confirmation dialog passes the current selection to delete(List).
     */
    public void delete() {
        if (mSelectedFiles.size() == 0) {
            SingleBtnDialog delFilesDialog = new SingleBtnDialog(getActivity());
            delFilesDialog.setMessage(type == Constant.FileType.PHOTO ? R.string.want_del_photo : R.string.want_del_video);
            delFilesDialog.show();
        } else {
            NoticeDialog delConfirmDialog = new NoticeDialog(getActivity());
            delConfirmDialog.setMessage(type == Constant.FileType.PHOTO ? R.string.del_photo_confirm : R.string.del_video_confirm);
            delConfirmDialog.setPositiveClickListener(getString(R.string.ok), () -> delete(mSelectedFiles));
            delConfirmDialog.show();
        }
    }

    /**
     * The loading dialog stays up until the view model's LiveData emits. The list it emits, not
     * delList, is what gets removed from the grid.
     */
    public void delete(List<FileDomain> delList) {
        DialogManager.showLoading(R.string.processing);
        abstractFileVM.deleteFiles(delList).observe(this, delFiles -> {
            DialogManager.hideDialog();
            freshAfterDelete(delFiles);
        });
    }

    public void share() {
        if (mSelectedFiles.size() == 0) {
            SingleBtnDialog delFilesDialog = new SingleBtnDialog(getActivity());
            delFilesDialog.setMessage(type == Constant.FileType.PHOTO ? R.string.want_share_photo : R.string.want_share_video);
            delFilesDialog.show();
            return;
        }
        // A match between the stored DEVICE_SSID and the current Wi-Fi means the phone is on the
        // device's network. The user is then sent to Wi-Fi settings instead of sharing.
        boolean useWifi = SpUtils.getString("DEVICE_SSID", "").equals(WifiUtil.getInstance().currentSSid(getActivity()));
        if (useWifi) {
            NoticeDialog dialog = new NoticeDialog(getActivity());
            dialog.setMessage(R.string.share_need_network);
            dialog.setPositiveClickListener(getString(R.string.ok), () -> WifiUtil.getInstance().gotoWifiSetting(getActivity()));
            dialog.show();
        } else {
            String[] strings = new String[mSelectedFiles.size()];
            for (int i = 0; i < mSelectedFiles.size(); i++) {
                // Device files are shared from their downloaded copies under
                // FileManager.getDownloadPath. Local files are shared from fpath.
                strings[i] = from == Constant.FileFrom.DEVICE ? FileManager.getDownloadPath(mSelectedFiles.get(i).getName()) : mSelectedFiles.get(i).fpath;
            }
            if (type == Constant.FileType.PHOTO) {
                ShareUtil.sharePhoto(getActivity(), strings);
            } else {
                ShareUtil.shareVideo(getActivity(), strings);
            }
        }
    }


    /**
     * Replaced on each download. The dialog's cancel listener reads it to stop the task that is
     * running.
     */
    DownloadTask currentDownloadTask;


    public void download() {
        // Storage permissions are checked only on API levels above M and below TIRAMISU. A missing
        // permission only shows a toast; nothing is requested.
        if ((Build.VERSION.SDK_INT > Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
                && (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            ToastUtil.showShortToast(getContext(), R.string.app_not_storage_permission);
            return;
        }
        if (mSelectedFiles.size() == 0) {
            SingleBtnDialog delFilesDialog = new SingleBtnDialog(getActivity());
            delFilesDialog.setMessage(type == Constant.FileType.PHOTO ? R.string.want_download_photo : R.string.want_download_video);
            delFilesDialog.show();
            return;
        }

        // isExist stays true only if every selected file already has a downloaded copy. If any
        // copy is missing, all selected files, including those already present, are downloaded
        // after confirmation.
        boolean isExist = true;
        for (FileDomain fileDomain : mSelectedFiles) {
            String path = FileManager.getDownloadPath(fileDomain.getName());
            if (!new File(path).exists()) {
                isExist = false;
                break;
            }
        }
        if (isExist) {
            SingleBtnDialog isExistDialog = new SingleBtnDialog(getActivity());
            isExistDialog.setMessage(R.string.file_exist);
            isExistDialog.show();
        } else {
            NoticeDialog dialog = new NoticeDialog(getActivity());
            dialog.setMessage(type == Constant.FileType.PHOTO ? R.string.download_photo_confirm : R.string.download_video_confirm);
            dialog.setPositiveClickListener(getString(R.string.ok), () -> showDownloadDialog(mSelectedFiles));
            dialog.show();
        }
    }

    /**
     * Header rows are skipped. With selectAll set to false, nothing stays selected.
     */
    public void selectAll(boolean selectAll) {
        // Unlike tapping, this posts no FILE_SELECT_STATE event. The caller tracks the select-all
        // state itself.
        mSelectedFiles.clear();
        for (FileDomain fileDomain : fileListAdapter.getData()) {
            if (fileDomain.itemType != -99) {
                fileDomain.isCheck = selectAll;
                if (selectAll) {
                    mSelectedFiles.add(fileDomain);
                }
            }
        }
        fileListAdapter.notifyDataSetChanged();
    }

    public void setEditMode(boolean editMode) {
        // Turning edit mode on only sets the flag. Turning it off unchecks each selected row and
        // empties the list through the iterator, which is safe while looping.
        isEditMode = editMode;
        if (!editMode) {
            // 清除选择
            for (Iterator<FileDomain> iterator = mSelectedFiles.iterator(); iterator.hasNext(); ) {
                iterator.next().isCheck = false;
                iterator.remove();
            }
            fileListAdapter.notifyDataSetChanged();
        }
    }

    public void setData(List<FileDomain> fileDomainList) {
        // The rows are always copied into the buffer. The adapter's data is replaced only once
        // initData has created it.
        this.fileDomains.clear();
        this.fileDomains.addAll(fileDomainList);
        if (fileListAdapter != null) {
            fileListAdapter.getData().clear();
            fileListAdapter.getData().addAll(fileDomains);
            fileListAdapter.notifyDataSetChanged();
            if (fileDomains.size() == 0) {
                mBinding.layoutEmpty.setVisibility(View.VISIBLE);
            } else {
                mBinding.layoutEmpty.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Appends rows. Before the adapter exists they wait in the buffer instead. With an adapter,
     * the empty view is hidden even when the appended list is empty.
     */
    public void addFileDomains(ArrayList<FileDomain> fileDomainList) {
        if (fileListAdapter != null) {
            List<FileDomain> data = fileListAdapter.getData();
            if (!fileDomainList.isEmpty()) {
                data.addAll(fileDomainList);
            }
            mBinding.layoutEmpty.setVisibility(View.GONE);
            fileListAdapter.notifyDataSetChanged();
        } else {
            fileDomains.addAll(fileDomainList);
        }
    }


    /**
     * Downloads the files one after another on the thread that runs it. Being static, it holds no
     * reference to the fragment, and every callback is posted to the main executor.
     */
    private static class DownloadTask implements Runnable {

        private List<FileDomain> downloadFiles;
        DownloadCallback downloadCallback;

        /**
         * Volatile because cancel() is called from the main thread while run() reads the flag on
         * the IO thread.
         */
        private volatile boolean cancel;

        private interface DownloadCallback {
            void onProgress(int fileIndex, long downloaded, long size);

            void onComplete(int fileIndex, int size, String path);

            void onFailed();
        }

        public DownloadTask(List<FileDomain> downloadFiles) {
            this.downloadFiles = downloadFiles;
        }

        public void setDownloadCallback(DownloadCallback downloadCallback) {
            this.downloadCallback = downloadCallback;
        }

        public void cancel() {
            cancel = true;
        }
        public FileDomain getFileByIndex(int index){
            return downloadFiles.get(index);
        }

        /**
         * Sends a HEAD request to the file's URL. It returns true only for response 200 with
         * Accept-Ranges equal to "bytes", ignoring case. Any exception gives false.
         */
        public boolean isResumable(String url) {
            int code = 0;
            String acceptRanges = null;
            boolean canResume = false;

            try {
                URL urlInfo = new URL(url);
                HttpURLConnection conn = (HttpURLConnection) urlInfo.openConnection();
                conn.setRequestMethod("HEAD");
                conn.connect();

                code = conn.getResponseCode();
                // 服务器支持的传输类型，为 bytes 时支持断点续传
                acceptRanges = conn.getHeaderField("Accept-Ranges");

                // HTTP 响应码 200 才是我们要的
                if (code == 200 && "bytes".equalsIgnoreCase(acceptRanges)) {
                    canResume = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return canResume;
        }

        @Override
        public void run() {
            // The cancel flag is checked before each file and again after each read.
            for (int i = 0; i < downloadFiles.size() && !cancel; i++) {
                InputStream is = null;
                OutputStream os = null;
                try {
                    boolean canResume = isResumable(downloadFiles.get(i).getDownloadPath());
                    // The info supplies the temp path, bytes already saved, total size, last
                    // reported percent and final file name.
                    DownLoadInfo info = DownloadManager.generateDownloadInfo(downloadFiles.get(i));
                    Log.e("断点续传",""+canResume);
                    File file = new File(info.tempPath);
                    long readLength = 0;
                    // Without range support the download restarts from zero and the partial temp
                    // file is deleted first.
                    if (!canResume) {
                        info.downloadedSize = 0;
                        try {
                            file.delete();
                        } catch (Exception ignored) {
                        }
                    }
                    HttpURLConnection conn = (HttpURLConnection) new URL(downloadFiles.get(i).getDownloadPath()).openConnection();
                    conn.setRequestProperty("User-Agent", "NetFox");
                    if (canResume) {
                        // Asks only for the remainder. For example, 400 bytes already saved gives
                        // "bytes=400-".
                        conn.setRequestProperty("RANGE", "bytes=" + info.downloadedSize + "-");
                    }
                    long contentLength = conn.getContentLength();
                    // Some servers send no Content-Length. The remainder is then worked out from
                    // the stored size, e.g. 1000 - 400 = 600 for a range reply, or the whole 1000
                    // for a fresh one, so the completion check still has a target.
                    if (contentLength <= 0) {
                        contentLength = info.size - info.downloadedSize;
                    }
                    is = conn.getInputStream();
                    // Appends to the temp file when resuming and overwrites it otherwise, matching
                    // the range asked for.
                    os = new FileOutputStream(file, canResume);
                    byte[] buffer = new byte[4096 * 4];
                    int read;
                    while ((read = is.read(buffer)) != -1 && !cancel) {
                        os.write(buffer, 0, read);
                        readLength += read;
                        info.downloadedSize += read;
                        // Percent of the whole file, counting bytes saved earlier. A callback is
                        // posted only when it rises by at least one point. For example, 415 of
                        // 1000 gives 41, which is posted if the last value was 40.
                        long progress = info.downloadedSize * 100 / info.size;
                        if (progress - info.progress >= 1) {
                            info.progress = (int) progress;
                            if (downloadCallback != null) {
                                int finalI = i;
                                ArchTaskExecutor.getMainThreadExecutor().execute(() -> downloadCallback.onProgress(finalI, info.downloadedSize, info.size));
                            }
                        }
                    }
                    // The file counts as complete when the bytes read in this pass reach the
                    // expected length. A cancelled or short read leaves the temp file in place
                    // with no callback. On success the temp file is renamed to its final download
                    // path.
                    if (readLength >= contentLength) {
                        String downloadFile = FileManager.getDownloadPath(info.fileName);
                        file.renameTo(new File(downloadFile));
                        if (downloadCallback != null) {
                            int finalI = i;
                            ArchTaskExecutor.getMainThreadExecutor().execute(() -> downloadCallback.onComplete(finalI, downloadFiles.size(), downloadFile));
                        }
                    }

                } catch (Exception e) {
                    // A failure ends only the current file. The loop goes on to the next one after
                    // onFailed is posted.
                    Log.e("文件下载失败!", String.valueOf(e.getLocalizedMessage()));
                    e.printStackTrace();
                    if (downloadCallback != null) {
                        ArchTaskExecutor.getMainThreadExecutor().execute(() -> downloadCallback.onFailed());
                    }
                } finally {
                    // Both streams are closed after every file, whether it succeeded or failed.
                    IOUtils.close(os);
                    IOUtils.close(is);
                }
            }
        }
    }

}
