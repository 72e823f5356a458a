/*
 * Shows the about screen on the shared activity_mine layout with its title and row block hidden,
 * prints the app version, and opens the support, user agreement and privacy pages. Seven quick
 * taps on the version text export the logs: the listener shows loading and hands shareLog to the
 * IO executor, which zips the log folder and shares the archive, or shares each file when zipping
 * fails.
 */
package com.mitetra.wificonnect.dvr.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.blankj.utilcode.util.ZipUtils;
import com.garsavex.libcommon.executor.ArchTaskExecutor;
import com.garsavex.libcommon.utils.ToastUtil;
import com.mitetra.wificonnect.dvr.DvrModule;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.base.BaseFragment;
import com.mitetra.wificonnect.dvr.databinding.ActivityMineBinding;
import com.mitetra.wificonnect.dvr.ui.activity.PrivacyPolicyActivity;
import com.mitetra.wificonnect.dvr.ui.activity.SupportActivity;
import com.mitetra.wificonnect.dvr.ui.activity.UserAgreementActivity;
import com.mitetra.wificonnect.dvr.util.ShareUtil;
import com.mitetra.wificonnect.dvr.util.WifiUtil;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutFragment extends BaseFragment<ActivityMineBinding> {


    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_mine;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mBinding.headerTitle.setVisibility(View.GONE);
        mBinding.llMineRows.setVisibility(View.GONE);
        mBinding.llSupport.setOnClickListener(this::support);
        mBinding.tvAppVersion.setText(DvrModule.getAppVersion());
        mBinding.llUserAgreement.setOnClickListener(this::userAgreement);
        mBinding.llPrivacyPolicy.setOnClickListener(this::privacyPolicy);
        mBinding.tvAppVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Post-increment compares the old value, so the seventh tap fires: after six taps
                // count is 6, and 6 > 5 holds. Zeroing it means the next export needs seven taps
                // again.
                if (count++ > 5) {
                    showLoading();
                    ArchTaskExecutor.getIOThreadExecutor().execute(AboutFragment.this::shareLog);
                    count = 0;
                }
                // Each tap restarts a 500 ms timer whose message zeroes count, so taps add up only
                // while each follows the last within 500 ms.
                handler.removeMessages(0);
                handler.sendEmptyMessageDelayed(0, 500);
            }
        });
    }

    private int count = 0;
    /**
     * The no-argument Handler binds to the looper of the thread that creates it; any message it
     * gets resets the tap count.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            count = 0;
        }
    };

    /**
     * Runs off the main thread. Every exit path posts hideLoading to the main executor, so the
     * loading view opened by the tap is always closed. It zips and shares through the application,
     * which stays when the fragment is detached meanwhile.
     */
    private void shareLog() {

        //压缩文件夹，执行分享
        File fileDir = new File(DvrModule.getLogPath());
        // listFiles gives null when the path is missing or not a directory; null and an empty
        // folder both end with a toast and no share.
        File[] files = fileDir.listFiles();
        if (files == null || files.length == 0) {
            ArchTaskExecutor.getMainThreadExecutor().execute(this::hideLoading);
            ToastUtil.showLongToast(getActivity(), R.string.none_file);
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // The name holds only the day, so all exports on one day reuse one path; the old copy is
        // deleted first so the zip starts fresh.
        File logZipFile = new File(DvrModule.getInstance().getApplication().getExternalFilesDir("temp").getAbsolutePath() + "/log_" + format.format(new Date()) + ".zip");
        if (logZipFile.exists()) {
            logZipFile.delete();
        }
        try {
            // A false result, like an IOException, falls through to sharing the files one by one
            // below.
            if (ZipUtils.zipFile(fileDir, logZipFile)) {
                ArchTaskExecutor.getMainThreadExecutor().execute(this::hideLoading);
                ShareUtil.shareFile(DvrModule.getInstance().getApplication(), "*/*", logZipFile.getAbsolutePath());
                return;
            }
        } catch (IOException e) {
            ToastUtil.showShortToast(getActivity(), e.getMessage(), 1);
            e.printStackTrace();
        }
        String[] fileNames = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            fileNames[i] = files[i].getAbsolutePath();
            // One share request per log file, in listFiles order, with the same wildcard MIME type
            // as the archive.
            ShareUtil.shareFile(DvrModule.getInstance().getApplication(), "*/*", files[i].getAbsolutePath());
        }
        ArchTaskExecutor.getMainThreadExecutor().execute(this::hideLoading);
    }

    public void support(View v) {
        WifiUtil.setDefaultNetwork(false);
        startActivity(new Intent(getContext(), SupportActivity.class));
    }

    public void userAgreement(View v) {
        WifiUtil.setDefaultNetwork(false);
        startActivity(new Intent(getContext(), UserAgreementActivity.class));
    }

    public void privacyPolicy(View v) {
        WifiUtil.setDefaultNetwork(false);
        startActivity(new Intent(getContext(), PrivacyPolicyActivity.class));
    }
}
