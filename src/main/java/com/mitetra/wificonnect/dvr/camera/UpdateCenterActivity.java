/*
 * Compares the firmware and database versions reported by the camera with those the server offers
 * and, once the user confirms, runs the update in three stages: download, transfer to the device,
 * then start the upgrade. Each stage returns a LiveData from the view model, and the next stage
 * starts only inside the previous stage's observer when that stage reports success. While
 * downloading and transferring, a Handler loop swaps the progress image every 500 ms, and each
 * stage removes its own message when its result arrives. The update button stays disabled until
 * server info arrives, and from confirmation until a stage ends.
 */
package com.mitetra.wificonnect.dvr.camera;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.lifecycle.LiveData;

import com.garsavex.libcommon.utils.ToastUtil;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.base.BaseActivity;
import com.mitetra.wificonnect.dvr.camera.vm.AbstractUpdateCenterVM;
import com.mitetra.wificonnect.dvr.databinding.ActivityUpdateCenterBinding;
import com.mitetra.wificonnect.dvr.ui.view.dialog.SingleBtnDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateCenterActivity extends BaseActivity<ActivityUpdateCenterBinding> {

    /**
     * Obtained from CameraFactory in initData before the click listener is registered; every
     * version string, update bean and stage LiveData comes from it.
     */
    private AbstractUpdateCenterVM vm;
    private int step = 0;
    // 进度动画当前帧偏移，每500ms加1，在0~5之间循环
    int currentProgress = 0;
    /**
     * Each message advances the shared frame offset and re-posts itself with the same what after
     * 500 ms, so an animation loops until removeMessages is called for that what; what 1 is the
     * download animation and what 2 the transfer one.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The offset is advanced before the frame is drawn, so a loop started at 0 first shows
            // base + 1; after 5 it wraps to 0, giving six frames from base + 0 to base + 5.
            currentProgress++;
            if (currentProgress > 5) {
                currentProgress = 0;
            }
            switch (msg.what){
                case 1:
                    // The frame is the drawable id found by adding the offset to the base id, e.g.
                    // offset 3 gives the id three past bg_update_02.
                    mBinding.ivUpdateProgress.setBackgroundResource(R.drawable.bg_update_02 + currentProgress);
                    handler.sendEmptyMessageDelayed(msg.what, 500);
                    break;
                case 2:
                    mBinding.ivUpdateProgress.setBackgroundResource(R.drawable.bg_update_09 + currentProgress);
                    handler.sendEmptyMessageDelayed(msg.what, 500);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_update_center;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        vm = CameraFactory.getInstance().getUpdateCenterVM(this);
        // Stays disabled until the update info observer reports true.
        mBinding.tvUpdate.setEnabled(false);
        LiveData<Boolean> deviceVersion = vm.getDeviceVersion();
        // The device version LiveData may be null, in which case the current version line is never
        // filled; a false value shows both versions as empty strings.
        if (deviceVersion != null) deviceVersion.observe(this, aBoolean -> {
            mBinding.tvCurrentVersion.setText(getString(R.string.device_version_format, aBoolean ? vm.getDvrVersion() : "", aBoolean ? vm.getDbVersion() : ""));
        });
        vm.getUpdateInfo().observe(this, aBoolean -> {
            if (aBoolean) {
                // The server firmware version is shown as the DVR version, a dot, then the RD
                // version, e.g. "12" and "3" give "12.3", the same shape the click handler splits
                // the device version by.
                mBinding.tvServerVersion.setText(getString(R.string.server_version_format, vm.getUpdateDbInfoBean().upgradeDivice.upgradeDVR.upgradeVersion+"."+vm.getUpdateDbInfoBean().upgradeDivice.upgradeRD.upgradeVersion, vm.getUpdateDbInfoBean().updateDB.DBVers));
                mBinding.tvUpdate.setEnabled(true);
            } else {
                // A false result blanks the server version but does not disable the button again.
                mBinding.tvServerVersion.setText(getString(R.string.server_version_format, "", ""));
            }
        });
        mBinding.tvUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a server bean there is nothing to compare, so the user is told there is
                // no update.
                if (vm.getUpdateDbInfoBean() == null) {
                    ToastUtil.showLongToast(UpdateCenterActivity.this, R.string.no_update);
                    return;
                }
                // Any exception in the comparison, such as a null nested field or a device version
                // with no dot when the RD check is reached, ends in the no-update toast below.
                try {
                    String cloudVersionFW =  vm.getUpdateDbInfoBean().upgradeDivice.upgradeDVR.upgradeVersion;
                    String cloudVersionRD =  vm.getUpdateDbInfoBean().upgradeDivice.upgradeRD.upgradeVersion;
                    String cloudDb = vm.getUpdateDbInfoBean().updateDB.DBVers;
                    // Index 0 is compared with the cloud DVR version and index 1 with the cloud RD
                    // version, e.g. "12.3" gives "12" and "3".
                    String[] deviceVersionArr = vm.getDvrVersion().split("\\.");
                    String dvrDbVersion = vm.getDbVersion();
                    boolean isNeedUpdateDb = false;
                    // The cloud DB version is parsed as a dd/MM/yyyy date only to check that it is
                    // well formed. If parsing fails, isNeedUpdateDb stays false.
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        Date date = format.parse(cloudDb);
                        // SimpleDateFormat.parse throws rather than returning null on bad input,
                        // so this branch is taken whenever the device has no DB and the cloud
                        // string parsed.
                        if (TextUtils.isEmpty(dvrDbVersion) && date != null) {
                            // 设备没有db而云端db有效，需要升级
                            isNeedUpdateDb = true;
                        } else {
                            // A plain case-insensitive string compare, so any textual difference
                            // counts as needing an update, even two spellings of the same day.
                            isNeedUpdateDb = dvrDbVersion.equalsIgnoreCase(cloudDb) == false;
                        }
                    } catch (Exception e) {

                    }
                    // An update is offered when the DVR part differs and has a download link, or
                    // the RD part differs and has a link, or the DB needs updating; e.g. cloud RD
                    // "4" against device "12.3" with an RD link is enough even if the DVR part
                    // matches.
                    if (
                        (TextUtils.isEmpty(cloudVersionFW) == false && cloudVersionFW.equalsIgnoreCase(deviceVersionArr[0]) == false
                                && TextUtils.isEmpty( vm.getUpdateDbInfoBean().upgradeDivice.upgradeDVR.downloadLink) == false)
                                    ||
                        (TextUtils.isEmpty(cloudVersionRD)  == false && cloudVersionRD.equalsIgnoreCase(deviceVersionArr[1]) == false
                                && TextUtils.isEmpty( vm.getUpdateDbInfoBean().upgradeDivice.upgradeRD.downloadLink) == false)
                                   ||
                        isNeedUpdateDb) {
                        // 固件或db版本与设备不一致时，需要升级
                        confirmUpdate();
                    } else {
                        ToastUtil.showLongToast(UpdateCenterActivity.this, R.string.no_update);

                    }
                } catch (Exception e) {
                    ToastUtil.showLongToast(UpdateCenterActivity.this, R.string.no_update);
                }
            }
        });
    }

    /**
     * The button labelled yes is the negative one and starts the update; the one labelled no only
     * shows a notice toast and leaves the update button enabled.
     */
    private void confirmUpdate() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.warn)
                .setMessage(R.string.confirm_update)
                .setNegativeButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        realStart();
                    }
                })
                .setPositiveButton(R.string.no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ToastUtil.showLongToast(UpdateCenterActivity.this, R.string.notice_start_engine);
                    }
                })
                .show();
    }

    /**
     * 开始升级
     */
    private void realStart() {
        // Disabled first so further taps cannot start another run while this one is in progress.
        mBinding.tvUpdate.setEnabled(false);
        downloadDb();
    }

    /**
     * 开始下载更新文件
     */
    private void downloadDb(){
        mBinding.tvUpdate.setText(R.string.downloading_firmware);
        // Static first frame, shown until the first animation message fires 500 ms later.
        mBinding.ivUpdateProgress.setBackgroundResource(R.drawable.bg_update_01);
        mBinding.tvUpdate.setText(R.string.start_transfer_file);
        startDownloadProgress();
        // On any result the animation stops; success moves on to the transfer stage, failure
        // re-enables the button so the user can retry.
        vm.downloadUpdate().observe(this, aBoolean -> {
            stopDownloadProgress();
            if (aBoolean) {
                startTransferFile();
            } else {
                mBinding.tvUpdate.setEnabled(true);
                mBinding.tvUpdate.setText(R.string.download_fail);
            }
        });
    }

    private void startDownloadProgress() {
        handler.sendEmptyMessageDelayed(1, 500);
    }

    private void stopDownloadProgress() {
        // Drops the pending what 1 message; since the loop only continues by re-posting from that
        // message, this ends the download animation.
        handler.removeMessages(1);
    }

    private void startTransferFile() {
        // Static frame shown before the transfer animation's first tick.
        mBinding.ivUpdateProgress.setBackgroundResource(R.drawable.bg_update_08);
        mBinding.tvUpdate.setText(R.string.uploading_firmware);
        startTransferProgress();
        // Result 0 continues to the upgrade; 1 asks the user to format the SD card and leaves the
        // button disabled; any other value reports failure and re-enables the button.
        vm.transferFileToDevice().observe(this, result -> {
            stopTransferProgress();
            if (result == 0) {
                startUpgrade();
            } else if (result == 1) {
                new SingleBtnDialog(UpdateCenterActivity.this).setMessage(R.string.need_format_sd).show();
            } else {
                mBinding.tvUpdate.setText(R.string.upgrade_fail);
                mBinding.tvUpdate.setEnabled(true);
            }
        });
    }

    private void startTransferProgress() {
        handler.sendEmptyMessageDelayed(2, 500);
    }

    private void stopTransferProgress() {
        // Ends the what 2 loop the same way stopDownloadProgress ends what 1.
        handler.removeMessages(2);
    }

    private void startUpgrade() {
        // No animation runs for this stage; the image stays on this frame until the result.
        mBinding.ivUpdateProgress.setBackgroundResource(R.drawable.bg_update_15);
        vm.startUpdateFW().observe(this, aBoolean -> {
            if (aBoolean) {
                mBinding.tvUpdate.setText(R.string.upgrade_complete);
                ToastUtil.showLongToast(UpdateCenterActivity.this, R.string.update_upload_msg);
                // On success the screen closes itself 3500 ms later, posted on a new Handler
                // rather than the field.
                new Handler().postDelayed(() -> UpdateCenterActivity.this.finish(), 3500);
            } else {
                mBinding.tvUpdate.setText(R.string.upgrade_fail);
            }
            // Re-enabled after both success and failure.
            mBinding.tvUpdate.setEnabled(true);
        });
    }

    @Override
    protected void onDestroy() {
        // The frame animation re-posts itself; it stops with the screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
