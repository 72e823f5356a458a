/*
 * Checks a server for newer camera firmware, downloads it and pushes it to the connected camera. A
 * tap on the upgrade row starts the flow. checkDeviceUpgrade asks the server and
 * showDownloadFirmwareDialog confirms the update. downloadFirmware then fetches the file or reuses
 * the local one, and uploadNovateFile or uploadMstarFile sends it to the camera, chosen by
 * CameraFactory.PRODUCT or by the state connectDevice reports. Leaving for system Wi-Fi settings
 * and coming back is part of the flow, so onRestart resumes it from the firstEnter and
 * isConnectDevice flags. Both upload paths share one progress dialog and the mProgress counter.
 */
package com.mitetra.wificonnect.dvr.camera;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garsavex.libcommon.executor.ArchTaskExecutor;
import com.garsavex.libcommon.global.AppGlobals;
import com.garsavex.libcommon.utils.NetworkUtils;
import com.garsavex.libcommon.utils.SpUtils;
import com.garsavex.libcommon.utils.ToastUtil;
import com.mitetra.wificonnect.dvr.MainActivity;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.base.BaseActivity;
import com.mitetra.wificonnect.dvr.camera.mstar.CameraCommand;
import com.mitetra.wificonnect.dvr.camera.mstar.MstarRepository;
import com.mitetra.wificonnect.dvr.camera.novatek.CGI;
import com.mitetra.wificonnect.dvr.camera.novatek.CameraUtils;
import com.mitetra.wificonnect.dvr.camera.novatek.entity.NormalResponse;
import com.mitetra.wificonnect.dvr.data.bean.BasePageBean;
import com.mitetra.wificonnect.dvr.data.bean.CameraFactoryRtnMsg;
import com.mitetra.wificonnect.dvr.data.bean.CameraVersionBean;
import com.mitetra.wificonnect.dvr.net.RequestMethods;
import com.mitetra.wificonnect.dvr.net.httputils.HttpUtil;
import com.mitetra.wificonnect.dvr.ui.view.dialog.CustomOnClickListener;
import com.mitetra.wificonnect.dvr.ui.view.dialog.DialogManager;
import com.mitetra.wificonnect.dvr.ui.view.dialog.FirmwareProgressDialog;
import com.mitetra.wificonnect.dvr.ui.view.dialog.NoticeDialog;
import com.mitetra.wificonnect.dvr.ui.view.dialog.SingleBtnDialog;
import com.mitetra.wificonnect.dvr.util.WifiUtil;

import java.io.File;

import timber.log.Timber;

public class DeviceUpgradeActivity extends BaseActivity {

    private TextView txtVersion;
    /**
     * Stays true until the user confirms the upgrade notice. While it is true, onRestart does
     * nothing, so ordinary returns to this screen start no check.
     */
    private boolean firstEnter = true;
    /**
     * Set when the user accepts a prompt to join the device Wi-Fi. On the next restart it sends
     * the flow to reconnecting the camera instead of checking the server.
     */
    private boolean isConnectDevice = false;
    /**
     * Created in downloadFirmware and reused by both upload paths.
     */
    FirmwareProgressDialog firmwareProgressDialog;
    /**
     * Kept so that a prompt still showing is dismissed before a new one replaces it, leaving at
     * most one on screen.
     */
    NoticeDialog noticeDialog;
    /**
     * Follows the same one-at-a-time rule as noticeDialog, for the location prompt.
     */
    SingleBtnDialog singleBtnDialog;

    /**
     * Highest upload percentage shown so far. It is reset to 0 at the start of each upload so the
     * progress callback only redraws when the value rises.
     */
    private int mProgress = 0;

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_upgrade;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        txtVersion = findViewById(R.id.txt_version);
        // Shows the last stored firmware version, or an empty label when none has been saved.
        String version = SpUtils.getString("camera_firmware_version", "");
        txtVersion.setText(version);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Runs only after the user has started an upgrade, usually on returning from Wi-Fi
        // settings.
        if (!firstEnter) {
            if (isConnectDevice) {
                // Reconnects only when the current camera IP matches the expected one. Otherwise
                // the user is sent back to Wi-Fi settings to join the device network.
                if (WifiUtil.getInstance().CUR_CAMERA_IP.equals(WifiUtil.getInstance().getCameraIp())) {
                    connectDevice();
                } else {
                    WifiUtil.getInstance().gotoWifiSetting(this);
                }
            } else {
                if (!DeviceConnectManager.getInstance().isConnected) {
                    WifiUtil.setDefaultNetwork(false);
                }

                // The server check needs internet access. Without it the user only sees the
                // no-network message and nothing is requested.
                if (NetworkUtils.isNetworkAvailable()) {
                    checkDeviceUpgrade();
                } else {
                    new SingleBtnDialog(this).setMessage(R.string.none_network).show();
                }
            }
        }
    }

    @Override
    protected void initEvent() {
        findViewById(R.id.layout_upgrade).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new NoticeDialog(DeviceUpgradeActivity.this).setMessage(R.string.upgrade_need_network)
                        .setPositiveClickListener(getString(R.string.ok), new CustomOnClickListener() {
                            @Override
                            public void onClick() {
                                // Clearing firstEnter here lets onRestart continue the flow after
                                // the user comes back from Wi-Fi settings.
                                firstEnter = false;
                                // With a 4G link the check runs at once. Otherwise the user must
                                // switch networks first, and the check runs from onRestart.
                                if (DeviceConnectManager.getInstance().is4GConnected) {
                                    checkDeviceUpgrade();
                                } else {
                                    WifiUtil.getInstance().gotoWifiSetting(DeviceUpgradeActivity.this);
                                }
                            }
                        }).show();
            }
        });
    }

    private void checkDeviceUpgrade() {
        // The loading dialog is hidden as the first step of the callback, whatever the result.
        DialogManager.showLoading(R.string.processing);
        String cur_camera_version = SpUtils.getString("camera_version_current", "");
        RequestMethods.getCameraInfo(cur_camera_version, bean -> {
            DialogManager.hideDialog();
            // A null bean ends the check silently, with no message.
            if (bean == null) {
                return;
            }
            CameraVersionBean.CameraVersionData data = bean.data;
            if (data == null) {
                // A ret of -1 with no data is reported as no network. Any other ret without data
                // is treated as no update.
                if (bean.ret == -1) {
                    new SingleBtnDialog(this).setMessage(R.string.none_network).show();
                } else {
                    new SingleBtnDialog(this).setMessage(R.string.firmware_latest_already).show();
                }
                return;
            }
            String cameraVersion = data.cam_version;
            if (!TextUtils.isEmpty(cameraVersion)) {
                String[] verArray = cameraVersion.split(";");
                // The server version string is split on ';' and must have at least eight fields
                // before field 7 is stored.
                if (verArray.length >= 8) {
                    SpUtils.putString("camera_version_server", verArray[7]);
                }
                // The factory name and md5 are saved whenever a server version is present, even
                // when no update ends up being offered.
                SpUtils.putString("camera_factory", data.factory_name);
                SpUtils.putString("camera_md5", data.cam_md5);

                // An empty stored version splits into one field, so the length check below fails
                // and the user is told the firmware is already current.
                String[] version = cur_camera_version.split(";");
                // Only offer the update when the first five fields match and field 7 is newer
                if (version.length >= 8 && verArray.length >= 8) {
                    String currentVersion = version[7];
                    String serverVersion = verArray[7];
                    StringBuilder currentVer = new StringBuilder();
                    StringBuilder serverVer = new StringBuilder();
                    // Fields 0 to 4 are concatenated and compared as one string. For example,
                    // "A;B;C;D;E;x;y;V102" and "A;B;C;D;E;x;y;V105" both give "ABCDE".
                    for (int i = 0; i < 5; i++) {
                        currentVer.append(version[i]);
                        serverVer.append(verArray[i]);
                    }
                    if (currentVer.toString().equals(serverVer.toString())) {
                        // String.compareTo works character by character: "V102" against "V105"
                        // gives a negative result, so the download is offered.
                        if (currentVersion.compareTo(serverVersion) < 0) {
                            showDownloadFirmwareDialog(data);
                            return;
                        }
                    }
                }
            }
            // Reached whenever no newer matching version was found, including when a version
            // string is short or empty.
            new SingleBtnDialog(this).setMessage(R.string.firmware_latest_already).show();
        });
    }

    private void showDownloadFirmwareDialog(CameraVersionBean.CameraVersionData data) {
        // Index 7 exists because checkDeviceUpgrade only calls this method after confirming that
        // the string has at least eight fields.
        String[] verArray = data.cam_version.split(";");
        new NoticeDialog(this).setMessage(String.format(getString(R.string.firmware_latest), verArray[7]))
                .setNegativeClickListener(getString(R.string.cancel), null)
                .setPositiveClickListener(getString(R.string.ok), () -> {
                    // Cancel just closes the dialog; only OK starts the download.
                    downloadFirmware(data);
                }).show();
    }

    private void downloadFirmware(CameraVersionBean.CameraVersionData data) {
        CameraUpdateUtil cameraUpdateUtil = new CameraUpdateUtil(this);
        firmwareProgressDialog = new FirmwareProgressDialog(this);
        firmwareProgressDialog.show();
        firmwareProgressDialog.setProgressText(getString(R.string.downloading_firmware));

        String model = MstarRepository.getInstance().getProductModel();
        // The listener is set before the download starts, so it receives every progress and
        // completion report.
        cameraUpdateUtil.setDownloadComplete(new CameraUpdateUtil.DownloadComplete() {
            @Override
            public void onDownloadComplete(String path, boolean success) {
                firmwareProgressDialog.dismiss();
                if (!success) {
                    ToastUtil.showShortToast(AppGlobals.getApplication(), R.string.download_fail);
                    return;
                }
                // If the camera link dropped during the download, connectDevice reconnects first
                // and its callback starts the matching upload.
                if (DeviceConnectManager.getInstance().isConnected) {
                    // PRODUCT 2 goes to uploadNovateFile and PRODUCT 5 to uploadMstarFile. Any
                    // other value uploads nothing.
                    if (CameraFactory.PRODUCT == 2) {
                        uploadNovateFile();
                    } else if (CameraFactory.PRODUCT == 5) {
                        uploadMstarFile();
                    }

                } else {
                    DialogManager.showLoading(R.string.reconnecting_dev);
                    connectDevice();
                }
            }

            @Override
            public void onDownloading(int progress) {
                firmwareProgressDialog.setProgress(progress);
                firmwareProgressDialog.setProgressText(getString(R.string.downloading_firmware));
            }
        });
        // When CameraUpdateUtil.checkFile returns false for the server md5, the firmware is
        // downloaded. Otherwise the local file goes straight to the same upload-or-reconnect step
        // as a finished download.
        if (!CameraUpdateUtil.checkFile(data.cam_md5)) {
            cameraUpdateUtil.downloadFile(data.cam_url, model, data.cam_md5);
        } else {
            firmwareProgressDialog.dismiss();
            if (DeviceConnectManager.getInstance().isConnected) {
                if (CameraFactory.PRODUCT == 2) {
                    uploadNovateFile();
                } else if (CameraFactory.PRODUCT == 5) {
                    uploadMstarFile();
                }

            } else {
                DialogManager.showLoading(R.string.reconnecting_dev);
                connectDevice();
            }
        }
    }

    private void connectDevice() {
        // The callback is registered before connect() so that the first state report reaches it.
        DeviceConnectManager.getInstance().setmConnectDeviceCallBack(state -> {

            // States are handled on the main thread because every branch touches dialogs or the
            // activity.
            ArchTaskExecutor.getMainThreadExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    // States not listed here leave the loading dialog as it is.
                    switch (state) {
                        // The two device-found states hide the loading dialog and start the
                        // matching upload directly.
                        case CameraFactoryRtnMsg.RET_HAS_NOVATEK_DEVICE:
                            DialogManager.hideDialog();
                            uploadNovateFile();
                            break;
                        // Wi-Fi unavailable, no device and timeout all end in the same prompt.
                        // Accepting it opens Wi-Fi settings and sets isConnectDevice, so onRestart
                        // retries the connection.
                        case CameraFactoryRtnMsg.RET_DEVICE_WIFI_UNABLE:
                            WifiUtil.setDefaultNetwork(false);
                            DialogManager.hideDialog();
                            // 询问是否连接热点
                            if (noticeDialog != null && noticeDialog.isShowing()) {
                                noticeDialog.dismiss();
                            }
                            noticeDialog = new NoticeDialog(DeviceUpgradeActivity.this)
                                    .setMessage(R.string.connect_dev_wifi)
                                    .setPositiveClickListener(getString(R.string.ok), () -> {
                                        WifiUtil.getInstance().gotoWifiSetting(DeviceUpgradeActivity.this);
                                        isConnectDevice = true;
                                    })
                                    .setNegativeClickListener(getString(R.string.cancel), null);
                            noticeDialog.show();
                            break;
                        // In this case the loading dialog stays up until the user presses OK.
                        case CameraFactoryRtnMsg.RET_NO_OPEN_GPS:
                            WifiUtil.setDefaultNetwork(false);
                            if (singleBtnDialog != null && singleBtnDialog.isShowing()) {
                                singleBtnDialog.dismiss();
                            }
                            singleBtnDialog = new SingleBtnDialog(DeviceUpgradeActivity.this)
                                    .setMessage(R.string.connection_3);
                            singleBtnDialog.setPositiveClickListener(getString(R.string.ok), () -> {
                                singleBtnDialog.dismiss();
                                DialogManager.hideDialog();
                            });
                            singleBtnDialog.show();
                            break;
                        case CameraFactoryRtnMsg.RET_NO_DEVICE:
                        case CameraFactoryRtnMsg.CONNECT_OUT_TIME:
                            WifiUtil.setDefaultNetwork(false);
                            DialogManager.hideDialog();
                            // 询问是否连接热点
                            if (noticeDialog != null && noticeDialog.isShowing()) {
                                noticeDialog.dismiss();
                            }
                            noticeDialog = new NoticeDialog(DeviceUpgradeActivity.this)
                                    .setMessage(R.string.connect_dev_wifi)
                                    .setPositiveClickListener(getString(R.string.ok), () -> {
                                        WifiUtil.getInstance().gotoWifiSetting(DeviceUpgradeActivity.this);
                                        isConnectDevice = true;
                                    })
                                    .setNegativeClickListener(getString(R.string.cancel), null);
                            noticeDialog.show();
                            break;
                        case CameraFactoryRtnMsg.RET_HAS_MSTAR:
                            DialogManager.hideDialog();
                            uploadMstarFile();
                            break;
                        // A device that fails verification closes the screen.
                        case CameraFactoryRtnMsg.RET_DEVICE_UNAUTHORIZED:
                            WifiUtil.setDefaultNetwork(false);
                            DialogManager.hideDialog();
                            ToastUtil.showShortToast(DeviceUpgradeActivity.this, R.string.device_verify_fail);
                            finish();
                            break;
                    }
                }
            });
        });
        DeviceConnectManager.getInstance().connect();
    }

    private void uploadNovateFile() {
        // Reuses the dialog created by downloadFirmware when it is present.
        if (firmwareProgressDialog == null) {
            firmwareProgressDialog = new FirmwareProgressDialog(this);
        }
        firmwareProgressDialog.show();
        firmwareProgressDialog.setProgressText(getString(R.string.uploading_firmware, 0));
        // Reset so that the first progress report above 0 is drawn.
        mProgress = 0;
        String path = CameraUpdateUtil.getLocalPath();
        // Takes the text after the last '/', so "/a/b/fw.bin" gives "fw.bin". With no '/',
        // lastIndexOf returns -1 and the whole path is used.
        String name = path.substring(path.lastIndexOf("/") + 1);
        String deleteUrl = CGI.BASE_HTTP_IP + "/" + name + "?del=1";
        // A delete request for a file of the same name on the camera is sent first, with no
        // callback. Nothing waits on its result except the one-second pause that follows.
        HttpUtil.getInstance().requestGet(deleteUrl, null, BasePageBean.class, null);
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        CameraUtils.uploadFile(new File(path), new CameraUtils.CmdCallback() {
            @Override
            public void success(int code, String task_id, NormalResponse body) {
                // After a successful upload the camera is sent its reboot command. The user then
                // confirms and returns to MainActivity with the connection torn down.
                CameraUtils.sendCmd(CGI.URL_DEVICE_REBOOT, null);
                new SingleBtnDialog(DeviceUpgradeActivity.this)
                        .setMessage(R.string.upgrading_suc)
                        .setPositiveClickListener(getString(R.string.ok), () -> {
                            DeviceConnectManager.getInstance().deInit();
                            startActivity(new Intent(DeviceUpgradeActivity.this, MainActivity.class));
                        })
                        .show();
            }

            @Override
            public void failed(int code, String task_id, String message) {
                ToastUtil.showShortToast(AppGlobals.getApplication(), R.string.upgrade_fail);
                firmwareProgressDialog.dismiss();
            }
        }, (totalLength, remaining, done) -> {

            // 100L keeps the multiplication in long arithmetic. For example, a total of 2,000,000
            // with 500,000 remaining gives 1,500,000 * 100 / 2,000,000 = 75.
            int progress = (int) ((totalLength - remaining) * 100L / totalLength);
            // Only a higher percentage is drawn, so repeated reports of the same value skip the
            // dialog update.
            if (progress > mProgress) {
                Timber.e("onUploading=" + progress);
                firmwareProgressDialog.setProgressText(getString(R.string.uploading_firmware, progress));
                firmwareProgressDialog.setProgress(progress);
                mProgress = progress;
            }
        });
    }

    private void uploadMstarFile() {
        if (firmwareProgressDialog == null) {
            firmwareProgressDialog = new FirmwareProgressDialog(this);
        }
        firmwareProgressDialog.show();
        firmwareProgressDialog.setProgressText(getString(R.string.uploading_firmware, 0));
        mProgress = 0;
        String path = CameraUpdateUtil.getLocalPath();
        // The mode switch and the upload run on the IO executor, so UI work from here is posted
        // back to the main thread.
        ArchTaskExecutor.getIOThreadExecutor().execute(() -> {
            // The camera is first asked to enter firmware-update mode. A response that fails
            // checkResponse stops the upload.
            String result = CameraCommand.sendRequest(CameraCommand.commandUpdateFirmwareModeUrl());
            boolean checkResult = CameraCommand.checkResponse(result);
            if (!checkResult) {
                ArchTaskExecutor.getMainThreadExecutor().execute(() -> {
                    firmwareProgressDialog.dismiss();
                    ToastUtil.showShortToast(DeviceUpgradeActivity.this, R.string.upgrade_fail);
                });
                return;
            }
            try {
                // Pauses for one second between entering update mode and starting the upload.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            CameraUtils.uploadMstarFile(new File(path), new CameraUtils.CmdCallback() {
                @Override
                public void success(int code, String task_id, NormalResponse body) {
                    // Success shows the same confirm-and-return dialog as the other upload path.
                    new SingleBtnDialog(DeviceUpgradeActivity.this)
                            .setMessage(R.string.upgrading_suc)
                            .setPositiveClickListener(getString(R.string.ok), () -> {
                                DeviceConnectManager.getInstance().deInit();
                                startActivity(new Intent(DeviceUpgradeActivity.this, MainActivity.class));
                            })
                            .show();
                }

                @Override
                public void failed(int code, String task_id, String message) {
                    ToastUtil.showShortToast(AppGlobals.getApplication(), R.string.upgrade_fail);
                    firmwareProgressDialog.dismiss();
                }
            }, (totalLength, remaining, done) -> {
                // Uses the same percentage formula and rise-only rule as uploadNovateFile.
                int progress = (int) ((totalLength - remaining) * 100L / totalLength);
                if (progress > mProgress) {
                    Timber.e("onUploading=" + progress);
                    firmwareProgressDialog.setProgressText(getString(R.string.uploading_firmware, progress));
                    firmwareProgressDialog.setProgress(progress);
                    mProgress = progress;
                }
            });
        });

    }
}
