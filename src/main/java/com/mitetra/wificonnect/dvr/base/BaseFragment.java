/*
 * Gives fragments a common view setup: onCreateView inflates the layout from getLayoutId, through
 * data binding when possible. onViewCreated then calls initData followed by initEvent, so both run
 * with the view in place. The loading helpers forward to DialogManager.
 */
package com.mitetra.wificonnect.dvr.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.fragment.app.Fragment;

import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.ui.view.dialog.DialogManager;

/**
 * Inflates the layout (with its binding when it has one), then runs initData and initEvent once
 * the view exists.
 */
public abstract class BaseFragment<B extends ViewDataBinding> extends Fragment {
    protected B mBinding;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int layoutId = getLayoutId(savedInstanceState);
        // For a layout without a binding this gives null; the plain inflate then supplies the view
        // and mBinding stays null, which subclasses must allow for.
        mBinding = DataBindingUtil.inflate(inflater, layoutId, container, false);
        return mBinding != null ? mBinding.getRoot() : inflater.inflate(layoutId, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs again each time the view is recreated, for example when returning from the back
        // stack, but not when the fragment is only hidden and shown.
        initData(savedInstanceState);
        initEvent();
    }

    protected abstract int getLayoutId(Bundle savedInstanceState);

    protected abstract void initData(Bundle savedInstanceState);

    protected void initEvent() {
    }

    protected void showLoading() {
        showLoading(R.string.loading);
    }

    protected void showLoading(@StringRes int messageId) {
        DialogManager.showLoading(messageId);
    }

    protected void hideLoading() {
        DialogManager.hideDialog();
    }
}
