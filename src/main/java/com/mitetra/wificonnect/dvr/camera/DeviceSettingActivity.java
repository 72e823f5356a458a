/*
 * Shows the camera's current settings on one screen and sends toggle, format and reset commands
 * through the setting view model obtained from CameraFactory. Values come from the view model as
 * strings, where "0" means off and an empty value hides the row for that setting. bindSetting2UI
 * redraws the screen when the screen opens, each time the view model's state turns true, and on
 * each return to the screen. Choice-style settings open DeviceSubSettingActivity with a command id
 * and a title resource. The WiFi name, password, info and upgrade rows open their own screens.
 */
package com.mitetra.wificonnect.dvr.camera;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.blankj.utilcode.util.ToastUtils;
import com.garsavex.libcommon.utils.AntiShakeUtil;
import com.garsavex.libcommon.utils.SpUtils;
import com.garsavex.libcommon.utils.ToastUtil;
import com.mitetra.wificonnect.dvr.DvrModule;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.base.BaseActivity;
import com.mitetra.wificonnect.dvr.camera.vm.AbstractSettingVM;
import com.mitetra.wificonnect.dvr.data.SettingStaticTable;
import com.mitetra.wificonnect.dvr.databinding.ActivityDeviceSettingBinding;
import com.mitetra.wificonnect.dvr.ui.view.dialog.DialogManager;
import com.mitetra.wificonnect.dvr.ui.view.dialog.NoticeDialog;

public class DeviceSettingActivity extends BaseActivity<ActivityDeviceSettingBinding> {
    /**
     * Assigned in initData; every bind and click method below reads from or sends through it.
     */
    AbstractSettingVM settingVM;

    @Override
    protected int getLayoutId(@Nullable Bundle savedInstanceState) {
        return R.layout.activity_device_setting;
    }

    @Override
    protected void initData(@Nullable Bundle savedInstanceState) {
        settingVM = CameraFactory.getInstance().getSettingVM(this);
        // Each true value from the view model's state redraws the screen; a false value changes
        // nothing.
        settingVM.getState().observe(this, aBoolean -> {
            if (aBoolean) {
                bindSetting2UI();
            }
        });
        // Draws whatever the view model already holds right away, without waiting for the state to
        // emit.
        bindSetting2UI();
    }

    private void bindSetting2UI() {
        // The WiFi name comes from saved preferences under "DEVICE_SSID", not from the view model;
        // a missing entry shows as empty text.
        mBinding.tvWifiName.setText(SpUtils.getString("DEVICE_SSID", ""));
        String audioOpen = settingVM.getRecordAudio();
        // Any value other than "0", including null or empty, shows the switch as on; unlike the
        // optional rows below, this row is never hidden.
        mBinding.ivAudioSwitch.setChecked(!"0".equals(audioOpen));
        String dvrCbVoice = settingVM.getOnOffVoice();
        if (TextUtils.isEmpty(dvrCbVoice)) {
            mBinding.dvrLlVoice.setVisibility(View.GONE);
        } else {
            mBinding.dvrLlVoice.setVisibility(View.VISIBLE);
            mBinding.dvrCbVoice.setChecked(!"0".equals(dvrCbVoice));
        }
        String timeWatermark = settingVM.getTimeWatermark();
        mBinding.ivTimeFlag.setChecked(!"0".equals(timeWatermark));
        String gsensor = settingVM.getGsensor();
        // G-sensor, cycle record and quality show the display text that SettingStaticTable maps
        // the raw value to, not the raw value itself.
        mBinding.tvGsensor.setText(SettingStaticTable.getValue(gsensor));
        String videoSegmentation = settingVM.getCyclicRecord();
        mBinding.tvCycleRecord.setText(SettingStaticTable.getValue(videoSegmentation));
        String videoResolution = settingVM.getCameraQuality();
        // An empty resolution hides the row and its divider; a later one shows them again.
        if (TextUtils.isEmpty(videoResolution)) {
            mBinding.llVideoRes.setVisibility(View.GONE);
            mBinding.lineVideoRes.setVisibility(View.GONE);
        } else {
            mBinding.llVideoRes.setVisibility(View.VISIBLE);
            mBinding.lineVideoRes.setVisibility(View.VISIBLE);
            mBinding.tvRecordQuality.setText(SettingStaticTable.getValue(videoResolution));
        }
        String voiceValue = settingVM.getDeviceVoice();
        if (TextUtils.isEmpty(voiceValue)) {
            mBinding.dvrLlVolume.setVisibility(View.GONE);
        } else {
            mBinding.dvrLlVolume.setVisibility(View.VISIBLE);
            mBinding.tvVolume.setText(voiceValue);
        }
        String parking = settingVM.getOnOffParking();
        if (TextUtils.isEmpty(parking)) {
            mBinding.llParking.setVisibility(View.GONE);
        } else {
            mBinding.llParking.setVisibility(View.VISIBLE);
            mBinding.ivParking.setChecked(!"0".equals(parking));
        }
        String timelapse = settingVM.getOnOffTimelapse();
        if (TextUtils.isEmpty(timelapse)) {
            mBinding.llTimelapse.setVisibility(View.GONE);
        } else {
            mBinding.llTimelapse.setVisibility(View.VISIBLE);
            mBinding.ivTimelapse.setChecked(!"0".equals(timelapse));
        }
        String productModel = settingVM.getProductModel();
        if (productModel != null) {
            // The match ignores case, so "HY-1W" and "hy-1w" both hide the two video settings
            // blocks while "HY-1" does not; this method has no branch that shows them again.
            if (productModel.toLowerCase().startsWith("hy") && productModel.toLowerCase().endsWith("w")) {
                mBinding.llVideoSettings.setVisibility(View.GONE);
                mBinding.llVideoSettings1.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onRestart() {
        // Screens opened from here (WiFi, sub-settings, info, upgrade) return through onRestart,
        // so redrawing picks up values changed on them.
        super.onRestart();
        bindSetting2UI();
    }

    //修改wifi名称
    public void modifyWifiName(View view) {
        // A true result from AntiShakeUtil drops the tap; every navigation handler in this screen
        // uses the same guard.
        if (AntiShakeUtil.antiShake(view)) return;
        startActivity(new Intent(this, WifiNameSettingActivity.class));
    }

    //修改wifi密码
    public void modifyWifiPwd(View view) {
        if (AntiShakeUtil.antiShake(view)) return;
        startActivity(new Intent(this, WifiPwdSettingActivity.class));
    }

    //循环录制
    public void cycleRecord(View view) {
        if (AntiShakeUtil.antiShake(view)) return;
        // The command id picks which option list the sub screen loads from the view model, and the
        // string resource becomes its title.
        DeviceSubSettingActivity.start(this, settingVM.getCyclicRecordCmdId(), R.string.video_segmentation);
    }

    //录制质量
    public void recordResolution(View view) {
        if (AntiShakeUtil.antiShake(view)) return;
        DeviceSubSettingActivity.start(this, settingVM.getRecordResolutionCmdId(), R.string.video_resolution);
    }

    //gsensor灵敏度
    public void gsensor(View view) {
        if (AntiShakeUtil.antiShake(view)) return;
        DeviceSubSettingActivity.start(this, settingVM.getGsensorCmdId(), R.string.gsensor);
    }

    //设备信息
    public void deviceInfo(View view) {
        if (AntiShakeUtil.antiShake(view)) return;
        startActivity(new Intent(this, DeviceInfoActivity.class));
    }

    //设备升级
    public void deviceUpgrade(View view) {
        if (AntiShakeUtil.antiShake(view)) return;
        startActivity(new Intent(this, DeviceUpgradeActivity.class));
    }

    //格式化
    public void format(View view) {
        // Nothing is sent to the camera until the user confirms; the positive button calls the
        // private format below.
        new NoticeDialog(this)
                .setMessage(R.string.format_remove_data_confirm)
                .setPositiveClickListener(getString(R.string.ok), this::format)
                .show();
    }

    private void format() {
        DialogManager.showLoading(R.string.processing);
        // The loading dialog stays up until the view model's result arrives; true shows the
        // success toast, false the failure toast.
        settingVM.format().observe(this, aBoolean -> {
            DialogManager.hideDialog();
            ToastUtils.showShort(aBoolean ? R.string.format_suc : R.string.format_fail);
        });
    }

    //重置
    public void reset(View view) {
        // Same confirm-first flow as format; only the dialog's positive button leads to the reset
        // command.
        new NoticeDialog(this)
                .setMessage(R.string.restore_setting_confirm)
                .setPositiveClickListener(getString(R.string.ok), this::reset)
                .show();
    }

    public void reset() {
        DialogManager.showLoading(R.string.processing);
        // After a reset the connection is marked lost. Preview is left 1.5 s later so the success
        // toast can be seen first. A failed reset only says so.
        settingVM.reset().observe(this, aBoolean -> {
            DialogManager.hideDialog();
            if (!aBoolean) {
                ToastUtil.showShortToast(this, R.string.setting_fail);
                return;
            }
            ToastUtil.showShortToast(this, R.string.restore_suc);
            DeviceConnectManager.getInstance().isConnected = false;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DvrModule.getInstance().exitToPreview();
                }
            }, 1500);
        });
    }

    //时间水印
    public void switchTimeFlag(View view) {
        DialogManager.showLoading(R.string.processing);
        // The old value is captured before the request: the command asks for the opposite state,
        // and on failure the switch is set back to match the old value. Example: old "1" sends
        // switchTimeFlag(false); if that fails the switch is checked again. On success the switch
        // keeps the state the tap gave it.
        String timeWatermark = settingVM.getTimeWatermark();
        settingVM.switchTimeFlag("0".equals(timeWatermark)).observe(this, aBoolean -> {
            DialogManager.hideDialog();
            if (!aBoolean) mBinding.ivTimeFlag.setChecked(!"0".equals(timeWatermark));
        });
    }

    //录音开关
    public void switchAudio(View view) {
        DialogManager.showLoading(R.string.processing);
        // Same pattern: old "0" sends true to turn recording audio on, and a failure restores the
        // switch to the old value.
        String audioOpen = settingVM.getRecordAudio();
        settingVM.switchAudio("0".equals(audioOpen)).observe(this, aBoolean -> {
            DialogManager.hideDialog();
            if (!aBoolean) mBinding.ivAudioSwitch.setChecked(!"0".equals(audioOpen));
        });
    }

    //延时摄影开关
    public void switchTimelapse(View view) {
        DialogManager.showLoading(R.string.processing);
        // Same pattern for timelapse; a failed request puts the switch back to what the old value
        // implies.
        String timelapse = settingVM.getOnOffTimelapse();
        settingVM.switchTimelapse("0".equals(timelapse)).observe(this, aBoolean -> {
            DialogManager.hideDialog();
            if (!aBoolean) mBinding.ivTimelapse.setChecked(!"0".equals(timelapse));
        });
    }

    //停车录像开关
    public void switchParking(View view) {
        DialogManager.showLoading(R.string.processing);
        // Same pattern for parking recording; the old value decides both the requested state and
        // the rollback.
        String parking = settingVM.getOnOffParking();
        settingVM.switchParking("0".equals(parking)).observe(this, aBoolean -> {
            DialogManager.hideDialog();
            if (!aBoolean) mBinding.ivParking.setChecked(!"0".equals(parking));
        });
    }

    //音量
    public void volume(View view) {
        if (AntiShakeUtil.antiShake(view)) return;
        // The volume level is picked from a list screen, unlike the on/off sound switch handled by
        // switchVoice.
        DeviceSubSettingActivity.start(this, settingVM.getVolumeCmdId(), R.string.dvr_volume);
    }

    //音量开关
    public void switchVoice(View view) {
        DialogManager.showLoading(R.string.processing);
        String voice = settingVM.getOnOffVoice();
        // Same pattern for the sound switch; old "0" requests on, any other old value requests
        // off.
        settingVM.switchVoice("0".equals(voice)).observe(this, aBoolean -> {
            DialogManager.hideDialog();
            if (!aBoolean) mBinding.dvrCbVoice.setChecked(!"0".equals(voice));
        });
    }
}
