/*
 * Shows three FileListFragment lists, created with types 1, 4 and 3 for video, parking and other,
 * under one segmented selector. showFragment keeps one list visible at a time by hiding and
 * showing children in the child FragmentManager, looked up by tag. currentShowTag records which
 * list is on screen. download, delete, share, setEditMode and selectAll are forwarded to that
 * visible list, and new-file events are sent to a list according to their type.
 */
package com.mitetra.wificonnect.dvr.camera;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.garsavex.libcommon.extension.LiveDataBus;
import com.garsavex.libcommon.utils.SingleChoiceAdapter;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.base.BaseFragment;
import com.mitetra.wificonnect.dvr.data.LocalFileRepository;
import com.mitetra.wificonnect.dvr.data.bean.FileDomain;
import com.mitetra.wificonnect.dvr.data.bean.event.NewFileEvent;
import com.mitetra.wificonnect.dvr.databinding.FragmentFileBinding;
import com.mitetra.wificonnect.dvr.ui.fragment.FileListFragment;
import com.mitetra.wificonnect.dvr.ui.view.dialog.DialogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频管理
 */
public class FileFragment extends BaseFragment<FragmentFileBinding> {

    /**
     * Source of the files. A value of 1 relabels the third tab as urgent, and only new-file events
     * with a matching from value are handled.
     */
    int mFileFrom = 0;
    /**
     * Passed through unchanged to each child list.
     */
    int mWhereFrom = 0;

    private static final String TAG_VIDEO = "TAG_VIDEO";
    private static final String TAG_PARKING = "TAG_PHOTO";
    private static final String TAG_OTHER = "TAG_OTHER";
    private FileListFragment videoFragment;
    private FileListFragment parkingFragment;
    private FileListFragment otherFragment;
    SingleChoiceAdapter singleChoiceAdapter;

    /**
     * Tag of the child currently shown. It starts on the video list and changes only after a
     * showFragment transaction commits.
     */
    private String currentShowTag = TAG_VIDEO;

    public static FileFragment newInstance(int fileFrom, int whereFrom) {
        FileFragment fileFragment = new FileFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("fileFrom", fileFrom);
        bundle.putInt("whereFrom", whereFrom);
        fileFragment.setArguments(bundle);
        return fileFragment;
    }

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.fragment_file;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Relies on the arguments that newInstance sets.
        mFileFrom = getArguments().getInt("fileFrom");
        mWhereFrom = getArguments().getInt("whereFrom");

        if (mFileFrom == 1) {
            mBinding.txtOther.setText(R.string.urgent);
        }
        singleChoiceAdapter = new SingleChoiceAdapter(mBinding.layoutSegment);
        singleChoiceAdapter.select(0);
        // The null checks keep the existing child instances if initData runs again on this
        // fragment.
        if (videoFragment == null) {
            videoFragment = FileListFragment.newInstance(1, mFileFrom, mWhereFrom);
        }
        if (parkingFragment == null) {
            parkingFragment = FileListFragment.newInstance(4, mFileFrom, mWhereFrom);
        }
        if (otherFragment == null) {
            otherFragment = FileListFragment.newInstance(3, mFileFrom, mWhereFrom);
        }
        showFragment(currentShowTag);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        DialogManager.hideDialog();
    }


    /**
     * Must be called after initData has created the children. SOS files go to the third list and
     * parking files to the second.
     */
    public void setData(final List<FileDomain> videoFiles, final List<FileDomain> sosFiles, List<FileDomain> parkFiles) {
        videoFragment.setData(videoFiles);
        parkingFragment.setData(parkFiles);
        otherFragment.setData(sosFiles);
    }

    public void showCurrentFragment() {
        showFragment(currentShowTag);
    }

    private void showFragment(String tag) {
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The old child is hidden in the same transaction that shows or adds the new one.
        Fragment hideFragment = fragmentManager.findFragmentByTag(currentShowTag);
        if (hideFragment != null) {
            fragmentTransaction.hide(hideFragment);
        }
        Fragment currentFragment = fragmentManager.findFragmentByTag(tag);
        // A child is added, and update() called on it, the first time its tag is requested. Later
        // requests only show it.
        if (currentFragment == null) {
            switch (tag) {
                // The parking list's tag string is "TAG_PHOTO".
                case TAG_PARKING:
                    fragmentTransaction.add(R.id.container, parkingFragment, TAG_PARKING);
                    parkingFragment.update();
                    break;
                case TAG_VIDEO:
                    fragmentTransaction.add(R.id.container, videoFragment, TAG_VIDEO);
                    videoFragment.update();
                    break;
                case TAG_OTHER:
                    fragmentTransaction.add(R.id.container, otherFragment, TAG_OTHER);
                    otherFragment.update();
                    break;
            }
        } else {
            fragmentTransaction.show(currentFragment);
        }
        // commitNow applies the transaction at once, so later lookups by currentShowTag in
        // download, delete and the other forwarding methods find the new child.
        fragmentTransaction.commitNow();
        currentShowTag = tag;
    }

    public void download() {
        // Acts only on the visible child. Nothing happens if no child with that tag has been
        // added.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(currentShowTag);
        if (fragment != null) {
            ((FileListFragment) fragment).download();
        }
    }

    public void delete() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(currentShowTag);
        if (fragment != null) {
            ((FileListFragment) fragment).delete();
        }
    }

    public void share() {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(currentShowTag);
        if (fragment != null) {
            ((FileListFragment) fragment).share();
        }
    }

    @Override
    protected void initEvent() {
        // Observed with this fragment as the lifecycle owner. Events from a different file source
        // are ignored.
        LiveDataBus.get().with("HAS_NEW_FILE", NewFileEvent.class).observe(this, new Observer<NewFileEvent>() {
            @Override
            public void onChanged(NewFileEvent event) {
                if (mFileFrom == event.from) {
                    hasNewFile(event);
                }
            }
        });

        singleChoiceAdapter.setOnItemClickListener((position, view) -> {
            // Ignores taps that arrive before initData has created the children.
            if (videoFragment == null) {
                return;
            }
            // Positions 0, 1 and 2 map to video, parking and other; other positions do nothing.
            switch (position) {
                case 0:
                    showFragment(TAG_VIDEO);
                    break;
                case 1:
                    showFragment(TAG_PARKING);
                    break;
                case 2:
                    showFragment(TAG_OTHER);
                    break;
            }
        });
    }

    private void hasNewFile(NewFileEvent newFileEvent) {
        // Events with an empty path are dropped, and types other than 1, 3 and 4 are ignored.
        if (!TextUtils.isEmpty(newFileEvent.path)) {
            FileDomain newFileDomain = LocalFileRepository.buildFileDomain(newFileEvent.path);
            ArrayList<FileDomain> newFiles = new ArrayList<>();
            newFiles.add(newFileDomain);
            if (newFileEvent.type == 3) {
                otherFragment.addFileDomains(newFiles);
            } else if (newFileEvent.type == 1) {
                videoFragment.addFileDomains(newFiles);
            } else if (newFileEvent.type == 4) {
                parkingFragment.addFileDomains(newFiles);
            }
        }
    }

    public void setEditMode(boolean b) {
        // Tab switching is disabled while editing, so edit mode stays on the one list it was
        // applied to.
        singleChoiceAdapter.setEnable(!b);
        Fragment fragment = getChildFragmentManager().findFragmentByTag(currentShowTag);
        if (fragment != null) {
            ((FileListFragment) fragment).setEditMode(b);
        }
    }

    public void selectAll(boolean selectAll) {
        Fragment fragment = getChildFragmentManager().findFragmentByTag(currentShowTag);
        if (fragment != null) {
            ((FileListFragment) fragment).selectAll(selectAll);
        }
    }
}
