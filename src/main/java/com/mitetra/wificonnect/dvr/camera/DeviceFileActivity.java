/*
 * Shows a device's files in two fragments that share one container: one gets the video, other and
 * parking lists, and one gets the photos. A two-segment title bar switches between them. Storage
 * permissions are checked or requested first. Then the file view model chosen by the fileFrom
 * extra is initialized and asked for the file list behind a loading dialog, and the results are
 * split between the fragments. Edit, select-all, download, share and delete go to whichever
 * fragment is shown, while LiveDataBus events from the lists keep the select-all label and edit
 * state in step.
 */
package com.mitetra.wificonnect.dvr.camera;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.garsavex.libcommon.extension.LiveDataBus;
import com.garsavex.libcommon.utils.SingleChoiceAdapter;
import com.garsavex.libcommon.utils.SpUtils;
import com.mitetra.wificonnect.dvr.DvrModule;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.base.BaseActivity;
import com.mitetra.wificonnect.dvr.data.bean.FileDomain;
import com.mitetra.wificonnect.dvr.data.bean.event.EditModeChangeEvent;
import com.mitetra.wificonnect.dvr.data.bean.event.FileSelectSateEvent;
import com.mitetra.wificonnect.dvr.databinding.ActivityDeviceFileBinding;
import com.mitetra.wificonnect.dvr.ui.fragment.FileListFragment;
import com.mitetra.wificonnect.dvr.ui.view.dialog.DialogManager;
import com.mitetra.wificonnect.dvr.vm.AbstractFileVM;
import com.mitetra.wificonnect.dvr.vm.FileVMFactory;

import java.util.ArrayList;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

public class DeviceFileActivity extends BaseActivity<ActivityDeviceFileBinding> implements EasyPermissions.PermissionCallbacks {

    private static final String photoTag = "local";
    private static final String videoTag = "device";
    private static final int RC_PERMISSION = 0x01;
    /**
     * Separate code for the app-settings screen, so its result is told apart in onActivityResult.
     */
    private static final int REQUEST_CODE_PERMISSION = 0x02;
    AbstractFileVM abstractFileVM;
    private boolean isEditMode;
    /**
     * Wraps layout_2 as the title segment bar; it is disabled while edit mode is on so the shown
     * fragment cannot change mid-edit.
     */
    SingleChoiceAdapter titleSingleChoice;
    private FileListFragment photoFileFragment;
    private FileFragment videoFileFragment;
    /**
     * The fragment now shown and the only target of the action buttons; it is set in showFragment
     * and stays null until the first call.
     */
    private Fragment currentFileFragment;
    /**
     * Current select-all toggle, flipped by selectAll and overwritten by FILE_SELECT_STATE events
     * from the list.
     */
    private boolean select;
    private int mFileFrom;
    private boolean isNovake = false;
    /**
     * Pre-Android 13 storage permissions; checkPermission swaps them for the media read
     * permissions on API 33 and above.
     */
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_device_file;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        titleSingleChoice = new SingleChoiceAdapter(mBinding.layout_2);
        // With no extra the source defaults to 1, which is also the only value that shows the
        // download button.
        mFileFrom = getIntent().getIntExtra("fileFrom", 1);
        abstractFileVM = FileVMFactory.getFileVM(this, mFileFrom);
        mBinding.downloadBtn.setVisibility(mFileFrom == 1 ? View.VISIBLE : View.GONE);
        // Both fragments go into the same container once and are then hidden or shown, never
        // replaced, so each keeps its list and selection. After a recreation the restored ones
        // are taken up again.
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Lookup by tag returns the fragments the FragmentManager restored; both are null on a
        // fresh start, so new ones are added.
        videoFileFragment = (FileFragment) getSupportFragmentManager().findFragmentByTag(videoTag);
        photoFileFragment = (FileListFragment) getSupportFragmentManager().findFragmentByTag(photoTag);
        if (videoFileFragment == null) {
            // Both int arguments get mFileFrom.
            videoFileFragment = FileFragment.newInstance(mFileFrom, mFileFrom);
            fragmentTransaction.add(R.id.container, videoFileFragment, videoTag);
        }
        if (photoFileFragment == null) {
            photoFileFragment = FileListFragment.newInstance(2, mFileFrom, mFileFrom);
            fragmentTransaction.add(R.id.container, photoFileFragment, photoTag);
        }
        fragmentTransaction.commit();

        // Segment 0 is highlighted to match showFragment(1), which shows the video fragment.
        titleSingleChoice.select(0);
        showFragment(1);
        // File loading starts only from the permission flow, so the lists stay empty until
        // checkPermission or a permission callback calls initFileList.
        checkPermission();
    }


    @Override
    protected void goBack() {
        finish();
    }

    @Override
    protected void initEvent() {

        titleSingleChoice.setOnItemClickListener((position, view) -> {
            Timber.e("title position = %d", position);
            // Segment positions map in reverse to showFragment indices: position 0 shows index 1
            // (videos), any other position shows index 0 (photos).
            if (position == 0) {
                showFragment(1);
            } else {
                showFragment(0);
            }
        });

        LiveDataBus.get().with("FILE_SELECT_STATE", FileSelectSateEvent.class).observe(this, event -> {
            // State 1 leaves the toggle and label alone, state 2 means everything is selected, and
            // any other value means not everything is.
            if (event.state != 1) {
                if (event.state == 2) {
                    select = true;
                    mBinding.selectBtn.setText(R.string.deselect_all);
                } else {
                    select = false;
                    mBinding.selectBtn.setText(R.string.select_all);
                }
            }
        });
        LiveDataBus.get().with("EDIT_MODE", EditModeChangeEvent.class).observe(this, event -> {
            // Only state 0 is handled; if the activity already left edit mode through the Cancel
            // button the early return skips resetting the toolbar again.
            if (event.state == 0) {
                if (!isEditMode) {
                    return;
                }
                titleSingleChoice.setEnable(true);
                // The list has left edit mode; its segment bar is unlocked as Cancel does.
                if (currentFileFragment instanceof FileFragment) {
                    ((FileFragment) currentFileFragment).setEditMode(false);
                }
                isEditMode = false;
                mBinding.editBtn.setText(R.string.edit);
                mBinding.toolbarBack.setVisibility(View.VISIBLE);
                mBinding.selectBtn.setVisibility(View.GONE);
                select = false;
            }
        });
        // A second observer on the same key also runs for state 0; it re-enables the segment bar
        // and hides the bottom action bar.
        LiveDataBus.get().with("EDIT_MODE", EditModeChangeEvent.class).observe(this, event -> {
            if (event.state == 0) {
                titleSingleChoice.setEnable(true);
                mBinding.bottomLayout.setVisibility(View.GONE);
            }
        });
        mBinding.downloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                download();
            }
        });
        mBinding.shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });
        mBinding.trashBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete();
            }
        });
    }

    public void download() {
        // The null check covers a tap before showFragment has run; otherwise the call goes to
        // whichever of the two fragment types is shown.
        if (currentFileFragment == null) {
            return;
        }
        if (currentFileFragment instanceof FileFragment) {
            ((FileFragment) currentFileFragment).download();
        } else if (currentFileFragment instanceof FileListFragment) {
            ((FileListFragment) currentFileFragment).download();
        }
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
        if (currentFileFragment == null) {
            return;
        }
        if (currentFileFragment instanceof FileFragment) {
            ((FileFragment) currentFileFragment).share();
        } else if (currentFileFragment instanceof FileListFragment) {
            ((FileListFragment) currentFileFragment).share();
        }
    }

    /**
     * Index 1 shows the video fragment and any other value the photo fragment, hiding the other
     * one if it exists. commitNow applies the change at once, so currentFileFragment and the
     * visible fragment agree before the method returns.
     */
    private void showFragment(int index) {
        if (index == 1) {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (photoFileFragment != null) {
                fragmentTransaction.hide(photoFileFragment);
            }
            fragmentTransaction.show(videoFileFragment);
            fragmentTransaction.commitNow();
            currentFileFragment = videoFileFragment;
        } else {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            if (videoFileFragment != null) {
                fragmentTransaction.hide(videoFileFragment);
            }
            fragmentTransaction.show(photoFileFragment);
            fragmentTransaction.commitNow();
            currentFileFragment = photoFileFragment;
        }
    }

    @Override
    public void finish() {
        // The file view model is released before the activity finishes, on every exit path
        // including the toolbar back handled by goBack.
        abstractFileVM.deInit();
        super.finish();
        mBinding.viewFrame.setVisibility(View.VISIBLE);
        // Replaces the default exit transition with long alpha fade animations.
        overridePendingTransition(R.anim.view_alpha_show_long, R.anim.view_alpha_hide_long);
    }


    /**
     * Toggles edit mode from the Edit/Cancel button: entering locks the segment bar, hides back,
     * shows select-all and the bottom bar, and resets select-all to off. Leaving reverses the
     * toolbar changes; only the shown fragment is told.
     */
    public void edit(View view) {
        isEditMode = !isEditMode;
        titleSingleChoice.setEnable(!isEditMode);
        mBinding.editBtn.setText(isEditMode ? R.string.cancel : R.string.edit);
        mBinding.toolbarBack.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        mBinding.selectBtn.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        if (currentFileFragment != null) {
            if (currentFileFragment instanceof FileFragment) {
                ((FileFragment) currentFileFragment).setEditMode(isEditMode);
            } else if (currentFileFragment instanceof FileListFragment) {
                ((FileListFragment) currentFileFragment).setEditMode(isEditMode);
            }
        }
        if (isEditMode) {
            select = false;
            mBinding.selectBtn.setText(R.string.select_all);
        }
        mBinding.bottomLayout.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
    }

    public void selectAll(View view) {
        // Example: from false the first tap selects all and the label becomes deselect_all; the
        // next tap clears them again.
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

    /**
     * Shows the loading dialog, lets DvrModule set up file handling, then waits for the view
     * model's init LiveData. Only a true result goes on to fetch the list; false just closes the
     * dialog.
     */
    private void initFileList() {
        Timber.i("%s:initFileList", this.getClass().getSimpleName());
        DialogManager.showLoading(R.string.loading);
        DvrModule.getInstance().initFile(this);
        abstractFileVM.init().observe(this, success -> {
            if (success) {
                getFileList();
            } else {
                DialogManager.hideDialog();
            }
        });
    }

    public void getFileList() {
        abstractFileVM.getFileList().observe(this, success -> {
            // The loading dialog from initFileList closes on any result. On success the photos go
            // to the photo fragment and the video, other and parking lists go to the video
            // fragment, which then refreshes its shown sub-list.
            DialogManager.hideDialog();
            if (success) {
                List<FileDomain> videoFiles = abstractFileVM.getVideos();
                List<FileDomain> photoFiles = abstractFileVM.getPhotos();
                List<FileDomain> otherFiles = abstractFileVM.getOthers();
                List<FileDomain> parkingFiles = abstractFileVM.getParkings();

                photoFileFragment.setData(photoFiles);
                videoFileFragment.setData(videoFiles, otherFiles, parkingFiles);
                videoFileFragment.showCurrentFragment();
            }
        });
    }


    /**
     * EasyPermissions calls this again once every permission under RC_PERMISSION is granted, which
     * leads to initFileList.
     */
    @AfterPermissionGranted(RC_PERMISSION)
    public void checkPermission() {
        Timber.i("%s:checkPermission", this.getClass().getSimpleName());
        List<String> curPermissions = new ArrayList<>();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions = new String[]{"android.permission.READ_MEDIA_IMAGES", "android.permission.READ_MEDIA_VIDEO"};
        }
        // Skip permissions the user rejected within the last two days
        for (String permission : permissions) {
            long previousTime = SpUtils.getLong(permission + "_LAST_PERMISSION_REJECTION_TIME", 0);
            // The window is 1000*60*60*24*2 = 172,800,000 ms (two days), which still fits an int.
            // A permission never rejected reads 0, so the difference is always larger and it is
            // asked for.
            if (System.currentTimeMillis() - previousTime > 1000 * 60 * 60 * 24 * 2) {
                curPermissions.add(permission);
            }
        }
        Timber.i("%s:curPermissions.size=%d", this.getClass().getSimpleName(), curPermissions.size());
        // If every permission was rejected in the window, nothing is asked and the files load
        // anyway.
        if (!curPermissions.isEmpty()) {
            if (EasyPermissions.hasPermissions(this, curPermissions.toArray(new String[0]))) {
                initFileList();
            } else {
                Timber.i("%s:requestPermissions", this.getClass().getSimpleName());
                EasyPermissions.requestPermissions(this, getString(R.string.permission_rationale), RC_PERMISSION, curPermissions.toArray(new String[0]));
            }
        } else {
            initFileList();
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Each rejection time is stored under the permission name plus a suffix; checkPermission
        // reads the same key to skip these permissions for two days.
        for (String permission : perms) {
            SpUtils.putLong(permission + "_LAST_PERMISSION_REJECTION_TIME", System.currentTimeMillis());
        }
        // A permanent denial also opens the system settings dialog; its result comes back in
        // onActivityResult with REQUEST_CODE_PERMISSION.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).setNegativeButton(R.string.cancel)
                    .setPositiveButton(R.string.ok)
                    .setTitle(R.string.request_permission)
                    .setRationale(R.string.need_some_permission)
                    .setRequestCode(REQUEST_CODE_PERMISSION)
                    .build().show();
        }
        // The file list loads even without the permissions.
        initFileList();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so EasyPermissions can call the grant and deny callbacks and the
        // annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // On return from the settings screen the files load only if every permission in the
            // current array is now held; otherwise nothing loads.
            if (EasyPermissions.hasPermissions(this, permissions)) {
                initFileList();
            }
        }
    }
}
