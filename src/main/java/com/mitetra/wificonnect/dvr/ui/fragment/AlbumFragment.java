/*
 * Hosts the local album as two child tabs in one container, a video FileFragment and a photo
 * FileListFragment, and routes the toolbar's edit, select-all, delete and share actions to
 * whichever child is showing. initData builds both children once, shows the video tab and wires
 * the buttons. Every onResume reloads files through the view model for the local source, then
 * hands the photo list to one child and the video, other and parking lists to the other. Edit mode
 * is kept here and can also be switched off by an EDIT_MODE event.
 */
package com.mitetra.wificonnect.dvr.ui.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.garsavex.libcommon.extension.LiveDataBus;
import com.garsavex.libcommon.utils.SingleChoiceAdapter;
import com.mitetra.wificonnect.dvr.DvrModule;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.base.BaseFragment;
import com.mitetra.wificonnect.dvr.camera.FileFragment;
import com.mitetra.wificonnect.dvr.data.Constant;
import com.mitetra.wificonnect.dvr.data.bean.FileDomain;
import com.mitetra.wificonnect.dvr.data.bean.event.EditModeChangeEvent;
import com.mitetra.wificonnect.dvr.databinding.ActivityDeviceFileBinding;
import com.mitetra.wificonnect.dvr.ui.view.dialog.DialogManager;
import com.mitetra.wificonnect.dvr.vm.AbstractFileVM;
import com.mitetra.wificonnect.dvr.vm.FileVMFactory;

import java.util.List;

import timber.log.Timber;

public class AlbumFragment extends BaseFragment<ActivityDeviceFileBinding> {
    SingleChoiceAdapter titleSingleChoice;
    private FileFragment videoFileFragment;
    private FileListFragment photoFileFragment;

    /**
     * The child now shown; delete, share, edit and selectAll act only on it, and showFragment
     * keeps it in step with what is visible.
     */
    private Fragment currentFileFragment;

    private boolean isEditMode;
    /**
     * Whether the last select-all press selected everything; reset to false on each entry into
     * edit mode.
     */
    private boolean select;
    /**
     * Never changed in the shown code, so the view model and both children always use the local
     * file source.
     */
    private int mFileFrom = Constant.FileFrom.LOCAL;

    AbstractFileVM abstractFileVM;

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_device_file;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleSingleChoice = new SingleChoiceAdapter(mBinding.layout_2);
        mBinding.toolbarBack.setVisibility(View.GONE);
        abstractFileVM = FileVMFactory.getFileVM(getActivity(), mFileFrom);
        mBinding.downloadBtn.setVisibility(View.GONE);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // The null checks stop a second initData on the same instance from adding the children
        // again; both are added, then showFragment hides one.
        if (videoFileFragment == null) {
            videoFileFragment = FileFragment.newInstance(mFileFrom, mFileFrom);
            ft.add(R.id.container, videoFileFragment, "video");
        }
        if (photoFileFragment == null) {
            photoFileFragment = FileListFragment.newInstance(Constant.FileType.PHOTO, mFileFrom, mFileFrom);
            ft.add(R.id.container, photoFileFragment, "photo");
        }
        ft.commit();
        // Tab 0 is the video tab, so selecting it and calling showFragment(1) make the title and
        // the content agree at start.
        titleSingleChoice.select(0);
        showFragment(1);
        mBinding.editBtn.setOnClickListener(this::edit);
        mBinding.selectBtn.setOnClickListener(this::selectAll);
        mBinding.trashBtn.setOnClickListener(v -> {
            delete();
        });
        mBinding.shareBtn.setOnClickListener(v -> share());
        // A child leaves edit mode after a delete; the toolbar follows.
        LiveDataBus.get().with("EDIT_MODE", EditModeChangeEvent.class).observe(this, event -> {
            if (event.state == 0 && isEditMode) {
                edit(null);
            }
        });
        // The index maps the other way round: position 0 calls showFragment(1) for video, and any
        // other position calls showFragment(0) for photos.
        titleSingleChoice.setOnItemClickListener((pos, v) -> {
            Timber.e("title position = %d", pos);
            if (pos == 0) {
                showFragment(1);
            } else {
                showFragment(0);
            }
        });
        // Overrides the GONE set above; INVISIBLE hides the button but keeps its space in the
        // layout.
        mBinding.toolbarBack.setVisibility(View.INVISIBLE);
    }

    public void delete() {
        if (currentFileFragment == null) {
            return;
        }
        if (currentFileFragment instanceof FileFragment) {
            ((FileFragment) currentFileFragment).delete();
        } else if (currentFileFragment instanceof FileListFragment) {
            ((FileListFragment) currentFileFragment).delete();
        }
    }

    public void share() {
        if (currentFileFragment instanceof FileFragment) {
            ((FileFragment) currentFileFragment).share();
        } else if (currentFileFragment instanceof FileListFragment) {
            ((FileListFragment) currentFileFragment).share();
        }
    }

    /**
     * commitNow applies the hide and show at once, so currentFileFragment is set only after the
     * switch has taken effect.
     */
    private void showFragment(int i) {
        if (i == 1) {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (photoFileFragment != null) {
                transaction.hide(photoFileFragment);
            }
            transaction.show(videoFileFragment);
            transaction.commitNow();
            currentFileFragment = videoFileFragment;
        } else {
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            if (videoFileFragment != null) {
                transaction.hide(videoFileFragment);
            }
            transaction.show(photoFileFragment);
            transaction.commitNow();
            currentFileFragment = photoFileFragment;
        }
    }

    public void edit(View v) {
        isEditMode = !isEditMode;

        // Tabs are locked while editing, so the user cannot move to the other child, whose edit
        // mode was never set.
        titleSingleChoice.setEnable(!isEditMode);
        mBinding.editBtn.setText(isEditMode ? R.string.cancel : R.string.edit);
        mBinding.selectBtn.setVisibility(isEditMode ? View.VISIBLE : View.GONE);

        if (currentFileFragment != null) {
            if (currentFileFragment instanceof FileFragment) {
                ((FileFragment) currentFileFragment).setEditMode(isEditMode);
            } else if (currentFileFragment instanceof FileListFragment) {
                ((FileListFragment) currentFileFragment).setEditMode(isEditMode);
            }
        }

        // Entering edit mode starts with nothing selected, so the next select-all press selects
        // everything; leaving edit mode keeps select as it was.
        if (isEditMode) {
            select = false;
            mBinding.selectBtn.setText(R.string.select_all);
        }

        mBinding.bottomLayout.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
    }

    public void selectAll(View v) {
        select = !select;
        if (currentFileFragment != null) {
            if (currentFileFragment instanceof FileFragment) {
                ((FileFragment) currentFileFragment).selectAll(select);
            } else if (currentFileFragment instanceof FileListFragment) {
                ((FileListFragment) currentFileFragment).selectAll(select);
            }
        }
        mBinding.selectBtn.setText(select ? R.string.deselect_all : R.string.select_all);
    }

    private void initFileList() {
        DialogManager.showLoading(R.string.loading);
        DvrModule.getInstance().initFile(getActivity());
        // On failure only the loading dialog is closed and the tabs keep their old data; on
        // success getFileList closes it after the list arrives.
        abstractFileVM.init().observe(this, isSuccess -> {
            if (isSuccess) {
                getFileList();
            } else {
                DialogManager.hideDialog();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        initFileList();
    }

    public void getFileList() {
        abstractFileVM.getFileList().observe(this, isSuccess -> {
            // The dialog opened in initFileList is closed here whether the load succeeded or not.
            DialogManager.hideDialog();
            if (isSuccess) {
                List<FileDomain> videoList = abstractFileVM.getVideos();
                List<FileDomain> photoList = abstractFileVM.getPhotos();
                List<FileDomain> recordList = abstractFileVM.getOthers();
                List<FileDomain> gSensorList = abstractFileVM.getParkings();
                photoFileFragment.setData(photoList);
                videoFileFragment.setData(videoList, recordList, gSensorList);
                videoFileFragment.showCurrentFragment();
            }
        });
    }
}
