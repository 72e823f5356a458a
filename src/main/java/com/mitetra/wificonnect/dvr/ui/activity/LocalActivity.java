/*
 * Browser for files stored on the phone. It hosts a FileFragment in its container and drives the
 * fragment's edit and select-all modes from toolbar buttons. It follows the fragment's state
 * through two LiveDataBus channels, "FILE_SELECT_STATE" and "EDIT_MODE", keeping the local select
 * and isEditMode flags and the button labels in step with it.
 */
package com.mitetra.wificonnect.dvr.ui.activity;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;

import com.garsavex.libcommon.extension.LiveDataBus;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.base.BaseActivity;
import com.mitetra.wificonnect.dvr.camera.FileFragment;
import com.mitetra.wificonnect.dvr.data.Constant;
import com.mitetra.wificonnect.dvr.data.bean.event.EditModeChangeEvent;
import com.mitetra.wificonnect.dvr.data.bean.event.FileSelectSateEvent;
import com.mitetra.wificonnect.dvr.databinding.ActivityLocalBinding;

public class LocalActivity extends BaseActivity<ActivityLocalBinding> {

    FileFragment fileFragment;
    /**
     * True when the fragment reports that everything is selected or the user pressed select-all;
     * it decides which label the select button shows.
     */
    private boolean select;
    private boolean isEditMode;

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_local;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // The same LOCAL constant is passed as both arguments of newInstance.
        fileFragment = FileFragment.newInstance(Constant.FileFrom.LOCAL, Constant.FileFrom.LOCAL);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.replace(R.id.container, fileFragment);
        transaction.commit();
    }

    @Override
    protected void initEvent() {
        super.initEvent();
        LiveDataBus.get().with("FILE_SELECT_STATE", FileSelectSateEvent.class).observe(this, new Observer<FileSelectSateEvent>() {
            @Override
            public void onChanged(FileSelectSateEvent event) {
                // state 1: selection changed, nothing to update
                if (event.state == 1) {
                    return;
                }
                // state 2: everything selected
                if (event.state == 2) {
                    select = true;
                    mBinding.selectBtn.setText(R.string.deselect_all);
                } else {
                    select = false;
                    mBinding.selectBtn.setText(R.string.select_all);
                }
            }
        });

        // State 0 means the fragment left edit mode by itself, so the toolbar is reset to normal
        // mode here without calling back into the fragment.
        LiveDataBus.get().with("EDIT_MODE", EditModeChangeEvent.class).observe(this, editModeChangeEvent -> {
            if (editModeChangeEvent.state == 0) {
                isEditMode = false;
                mBinding.editBtn.setText(R.string.edit);
                mBinding.toolbarBack.setVisibility(View.VISIBLE);
                mBinding.selectBtn.setVisibility(View.GONE);
                select = false;
            }
        });
    }

    /**
     * Toggles edit mode: the back button hides and the select button shows while editing. Entering
     * edit mode resets select so the button starts as select all.
     */
    public void edit(View view) {
        isEditMode = !isEditMode;
        mBinding.editBtn.setText(isEditMode ? R.string.cancel : R.string.edit);
        mBinding.toolbarBack.setVisibility(isEditMode ? View.GONE : View.VISIBLE);
        mBinding.selectBtn.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
        if (fileFragment != null) {
            fileFragment.setEditMode(isEditMode);
        }
        if (isEditMode) {
            select = false;
            mBinding.selectBtn.setText(R.string.select_all);
        }
    }

    /**
     * Flips the select-all flag and passes it to the fragment; the label always offers the
     * opposite action.
     */
    public void selectAll(View view) {
        select = !select;
        if (fileFragment != null) {
            fileFragment.selectAll(select);
        }
        mBinding.selectBtn.setText(select ? R.string.deselect_all : R.string.select_all);
    }
}
