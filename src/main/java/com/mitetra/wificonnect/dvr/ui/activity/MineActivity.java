/*
 * Settings-style screen that shows the app version and opens the help, about, support, user
 * agreement and privacy policy screens. It can also clear the Glide disk cache after the user
 * confirms in a dialog. The clearing runs on the I/O executor, then a toast is shown and
 * getCacheSize is called on the main thread.
 */
package com.mitetra.wificonnect.dvr.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garsavex.libcommon.executor.ArchTaskExecutor;
import com.garsavex.libcommon.utils.ToastUtil;
import com.mitetra.wificonnect.dvr.DvrModule;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.base.BaseActivity;
import com.mitetra.wificonnect.dvr.databinding.ActivityMineBinding;
import com.mitetra.wificonnect.dvr.ui.view.dialog.CustomOnClickListener;
import com.mitetra.wificonnect.dvr.ui.view.dialog.NoticeDialog;
import com.mitetra.wificonnect.dvr.util.glide.GlideCatchUtil;

public class MineActivity extends BaseActivity<ActivityMineBinding> {
    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_mine;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        getCacheSize();
        mBinding.tvAppVersion.setText(DvrModule.getAppVersion());
    }

    /**
     * Only shows the confirmation dialog; the cache is cleared when the positive button is tapped,
     * and cancel does nothing.
     */
    public void clearCache(View view) {
        new NoticeDialog(this).setMessage(getString(R.string.clear_cache_confirm))
                .setPositiveClickListener(getString(R.string.ok), new CustomOnClickListener() {
                    @Override
                    public void onClick() {
                        clearCache();
                    }
                })
                .setNegativeClickListener(getString(R.string.cancel), null).show();
    }

    private void clearCache() {
        // Clearing disk cache runs on the I/O thread, and the toast and refresh are posted back to
        // the main thread because they touch the UI.
        ArchTaskExecutor.getIOThreadExecutor().execute(() -> {
            GlideCatchUtil.getInstance().clearCacheDiskSelf();
            ArchTaskExecutor.getMainThreadExecutor().execute(() -> {
                ToastUtil.showShortToast(MineActivity.this, R.string.clear_cache_suc);
                getCacheSize();
            });
        });
    }

    private void getCacheSize() {
    }

    public void help(View view) {
        startActivity(new Intent(this, HelpActivity.class));
    }

    public void about(View view) {
        startActivity(new Intent(this, AboutActivity.class));
    }

    public void support(View view) {
        startActivity(new Intent(this, SupportActivity.class));
    }

    public void userAgreement(View view) {
        startActivity(new Intent(this, UserAgreementActivity.class));
    }

    public void privacyPolicy(View view) {
        startActivity(new Intent(this, PrivacyPolicyActivity.class));
    }
}
