/*
 * Shows the camera's firmware version and storage space. The version saved in preferences appears
 * at once, and the device-space LiveData from the camera factory's setting view model later
 * updates the version, free space and total space.
 */
package com.mitetra.wificonnect.dvr.camera;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garsavex.libcommon.utils.SpUtils;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.base.BaseActivity;
import com.mitetra.wificonnect.dvr.camera.novatek.CameraUtils;
import com.mitetra.wificonnect.dvr.camera.vm.AbstractSettingVM;
import com.mitetra.wificonnect.dvr.databinding.ActivityDeviceInfoBinding;

public class DeviceInfoActivity extends BaseActivity<ActivityDeviceInfoBinding> {

    AbstractSettingVM settingVM;

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_device_info;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        settingVM = CameraFactory.getInstance().getSettingVM(this);

        String version = SpUtils.getString("camera_firmware_version", "");
        // The total-space row is hidden at first on every product except MEI_TONG; it becomes
        // visible when the device reports a non-empty total.
        if (CameraUtils.currentProduct != CameraUtils.PRODUCT.MEI_TONG) {
            mBinding.layoutTotalSpace.setVisibility(View.GONE);
        }
        mBinding.fwVersionTv.setText(version);
        settingVM.getDeviceSpace().observe(this, deviceInfo -> {
            mBinding.fwVersionTv.setText(deviceInfo.version);
            mBinding.spaceTv.setText(deviceInfo.freeSpace);
            if (!TextUtils.isEmpty(deviceInfo.total)) {
                mBinding.layoutTotalSpace.setVisibility(View.VISIBLE);
            }
            mBinding.totalSpaceTv.setText(deviceInfo.total);
        });
    }
}
