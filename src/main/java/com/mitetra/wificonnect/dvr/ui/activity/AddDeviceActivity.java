/*
 * Screen for connecting to a camera over its Wi-Fi. On start and on each restart it checks
 * location permissions, then shows a loading dialog and asks DeviceConnectManager to connect. The
 * manager's result code comes back through a callback that is moved to the main thread. Failure
 * codes reset the default network and either close the screen or show a dialog. Recognised camera
 * types instead load the camera settings and open the preview screen once that load succeeds.
 */
package com.mitetra.wificonnect.dvr.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.garsavex.libcommon.executor.ArchTaskExecutor;
import com.garsavex.libcommon.utils.SpUtils;
import com.garsavex.libcommon.utils.ToastUtil;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.base.BaseActivity;
import com.mitetra.wificonnect.dvr.camera.CameraFactory;
import com.mitetra.wificonnect.dvr.camera.DeviceConnectManager;
import com.mitetra.wificonnect.dvr.camera.PreviewActivity;
import com.mitetra.wificonnect.dvr.camera.vm.AbstractSettingVM;
import com.mitetra.wificonnect.dvr.data.bean.CameraFactoryRtnMsg;
import com.mitetra.wificonnect.dvr.ui.view.dialog.DialogManager;
import com.mitetra.wificonnect.dvr.ui.view.dialog.NoticeDialog;
import com.mitetra.wificonnect.dvr.ui.view.dialog.SingleBtnDialog;
import com.mitetra.wificonnect.dvr.util.WifiUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

import timber.log.Timber;

public class AddDeviceActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {

    /**
     * Set only after a supported camera is found; its LiveData decides whether the preview screen
     * opens.
     */
    private AbstractSettingVM settingVM;
    NoticeDialog noticeDialog;
    SingleBtnDialog singleBtnDialog;

    private static final int RC_PERMISSION = 2;

    /**
     * Location permissions, requested at most once per two days each, tracked through a stored
     * timestamp per permission.
     */
    private String[] permissions = {"android.permission.ACCESS_FINE_LOCATION",
            "android.permission.ACCESS_COARSE_LOCATION"};

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_add_device;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        ImageView imageView = findViewById(R.id.img);
        Glide.with(this).load(R.drawable.bg_add_device).into(imageView);

        // The callback may fire off the main thread, so all dialog, toast and finish work is
        // posted to it; onDestroy clears the callback again.
        DeviceConnectManager.getInstance().setmConnectDeviceCallBack(code -> ArchTaskExecutor.getInstance().postToMainThread(() -> {
            switch (code) {
                case CameraFactoryRtnMsg.RET_DEVICE_UNAUTHORIZED:
                    WifiUtil.setDefaultNetwork(false);
                    DialogManager.hideDialog();
                    ToastUtil.showShortToast(AddDeviceActivity.this, R.string.device_verify_fail);
                    finish();
                    break;
                case CameraFactoryRtnMsg.RET_NOT_REGISTER_AUTHORIZED:
                    WifiUtil.setDefaultNetwork(false);
                    DialogManager.hideDialog();
                    ToastUtil.showShortToast(AddDeviceActivity.this, R.string.application_not_register);
                    finish();
                    break;
                // Unlike the other failures the screen stays open here, and the loading dialog is
                // hidden only when the user taps OK.
                case CameraFactoryRtnMsg.RET_NO_OPEN_GPS:
                    WifiUtil.setDefaultNetwork(false);
                    if (singleBtnDialog != null && singleBtnDialog.isShowing()) {
                        singleBtnDialog.dismiss();
                    }
                    singleBtnDialog = new SingleBtnDialog(AddDeviceActivity.this).setMessage(R.string.connection_3);
                    singleBtnDialog.setPositiveClickListener(getString(R.string.ok), () -> {
                        singleBtnDialog.dismiss();
                        DialogManager.hideDialog();
                    });
                    singleBtnDialog.show();
                    break;
                // For these codes the manager is de-initialised and the user is offered the system
                // Wi-Fi settings; returning from there triggers onRestart and a new attempt.
                case CameraFactoryRtnMsg.RET_DEVICE_WIFI_UNABLE:
                case CameraFactoryRtnMsg.RET_NO_DEVICE:
                case CameraFactoryRtnMsg.CONNECT_OUT_TIME:
                    WifiUtil.setDefaultNetwork(false);
                    DialogManager.hideDialog();
                    DeviceConnectManager.getInstance().deInit();
                    if (noticeDialog != null && noticeDialog.isShowing()) {
                        noticeDialog.dismiss();
                    }
                    noticeDialog = new NoticeDialog(AddDeviceActivity.this).setMessage(R.string.connect_dev_wifi);
                    noticeDialog.setPositiveClickListener(getString(R.string.ok), () -> {
                        WifiUtil.getInstance().gotoWifiSetting(AddDeviceActivity.this);
                    }).setNegativeClickListener(getString(R.string.cancel), null).show();
                    break;
                case CameraFactoryRtnMsg.RET_HAS_NOVATEK_DEVICE:
                case CameraFactoryRtnMsg.RET_HAS_MSTAR:
                    // Records the camera's IP and the current SSID before loading settings, so
                    // later code can find this device.
                    WifiUtil.getInstance().CUR_CAMERA_IP = WifiUtil.getInstance().getCameraIp();
                    SpUtils.putString("DEVICE_SSID", WifiUtil.getInstance().currentSSid(AddDeviceActivity.this));
                    DialogManager.setMessage(R.string.syncing_time);
                    settingVM = CameraFactory.getInstance().getSettingVM(AddDeviceActivity.this);
                    // The observer is registered before initDataSource is called so the load
                    // result is not missed; true opens the preview screen, false falls back to the
                    // Wi-Fi prompt.
                    settingVM.observeInitDataSource().observe(AddDeviceActivity.this, result -> {
                        DialogManager.hideDialog();
                        if (result) {
                            Intent intent = new Intent(AddDeviceActivity.this, PreviewActivity.class);
                            startActivity(intent);
                            finish();
                        } else {
                            WifiUtil.setDefaultNetwork(false);
                            if (noticeDialog != null && noticeDialog.isShowing()) {
                                noticeDialog.dismiss();
                            }
                            noticeDialog = new NoticeDialog(AddDeviceActivity.this).setMessage(R.string.connect_dev_wifi);
                            noticeDialog.setPositiveClickListener(getString(R.string.ok), () -> WifiUtil.getInstance().gotoWifiSetting(AddDeviceActivity.this))
                                    .setNegativeClickListener(getString(R.string.cancel), null).show();
                        }
                    });
                    settingVM.initDataSource();
                    break;
            }
        }));
        checkPermission();
    }

    /**
     * EasyPermissions calls this again once all permissions requested under RC_PERMISSION are
     * granted, so the connection then starts from here.
     */
    @AfterPermissionGranted(RC_PERMISSION)
    public void checkPermission() {
        // A permission is requested only if its stored time is more than 172,800,000 ms (two days)
        // old; with no stored time the default 0 always qualifies. If none qualify, the connection
        // starts without asking.
        List<String> needReq = new ArrayList<>();
        for (String permission : permissions) {
            long time = SpUtils.getLong(permission + "_LAST_PERMISSION_REJECTION_TIME", 0);
            if (System.currentTimeMillis() - time > 2 * 24 * 3600 * 1000L) {
                needReq.add(permission);
            }
        }
        if (!needReq.isEmpty()) {
            if (EasyPermissions.hasPermissions(this, needReq.toArray(new String[0]))) {
                connectCamera();
            } else {
                EasyPermissions.requestPermissions(this, getString(R.string.permission_rationale), RC_PERMISSION, needReq.toArray(new String[0]));
            }
        } else {
            connectCamera();
        }
    }

    /**
     * Any open socket is closed and the default network is switched before connecting, so the new
     * attempt starts with no leftover socket.
     */
    private void connectCamera() {
        DialogManager.showLoading(R.string.connecting_dev);
        DeviceConnectManager.getInstance().closeSocket();
        WifiUtil.setDefaultNetwork(true);
        DeviceConnectManager.getInstance().connect();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (noticeDialog != null && noticeDialog.isShowing()) {
            noticeDialog.dismiss();
        }
        if (singleBtnDialog != null && singleBtnDialog.isShowing()) {
            singleBtnDialog.dismiss();
        }
        // Clearing the callback stops the manager from calling into this finished screen.
        DeviceConnectManager.getInstance().setmConnectDeviceCallBack(null);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        checkPermission();
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Timber.e("granted:%s", Arrays.toString(perms.toArray()));
        // Granted permissions also get a timestamp under the same key, so they too are skipped in
        // the two-day check that follows.
        for (String str : perms) {
            SpUtils.putLong(str + "_LAST_PERMISSION_REJECTION_TIME", System.currentTimeMillis());
        }
    }

    /**
     * Denial records the time and still connects, so the flow goes on without location access.
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        for (String str : perms) {
            SpUtils.putLong(str + "_LAST_PERMISSION_REJECTION_TIME", System.currentTimeMillis());
        }
        connectCamera();
    }
}
