/*
 * A support screen with two copy icons. Each icon puts the text of its paired label on the
 * clipboard as plain text and confirms with a short toast.
 */
package com.mitetra.wificonnect.dvr.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.os.Bundle;
import android.view.View;

import com.garsavex.libcommon.utils.ToastUtil;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.base.BaseActivity;
import com.mitetra.wificonnect.dvr.databinding.ActivitySupportBinding;

public class SupportActivity extends BaseActivity<ActivitySupportBinding> {
    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_support;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mBinding.ivCopySupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // The clip label is only descriptive. The copied value is the label's current
                // text, so the copy follows whatever the layout shows.
                ClipData clip = ClipData.newPlainText("Label", mBinding.tvSupport.getText().toString());
                clipboard.setPrimaryClip(clip);
                ToastUtil.showShortToast(SupportActivity.this, R.string.has_copy);
            }
        });

        mBinding.ivCopyMitetra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                // Works the same as the first icon, but copies the second label.
                ClipData clip = ClipData.newPlainText("Label", mBinding.tvMitetra.getText().toString());
                clipboard.setPrimaryClip(clip);
                ToastUtil.showShortToast(SupportActivity.this, R.string.has_copy);
            }
        });
    }
}
