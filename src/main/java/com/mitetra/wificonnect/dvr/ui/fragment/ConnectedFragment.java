/*
 * Shows the connected-recorder screen: Wi-Fi name, online state, and tiles for live preview, file
 * download, update center, settings and back. File download and update center are gated in order,
 * first by the format prompt from checkFormatNotice and then by the SD card flag, before their
 * activity opens. Choosing OK in the prompt formats the card through the setting view model and
 * reports the result in a toast. The state labels refresh on resume and when the page becomes
 * visible.
 */
package com.mitetra.wificonnect.dvr.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.blankj.utilcode.util.ToastUtils;
import com.garsavex.libcommon.utils.ToastUtil;
import com.mitetra.wificonnect.dvr.MainActivity;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.base.BaseFragment;
import com.mitetra.wificonnect.dvr.camera.CameraFactory;
import com.mitetra.wificonnect.dvr.camera.DeviceConnectManager;
import com.mitetra.wificonnect.dvr.camera.DeviceFileActivity;
import com.mitetra.wificonnect.dvr.camera.DeviceSettingActivity;
import com.mitetra.wificonnect.dvr.camera.PreviewActivity;
import com.mitetra.wificonnect.dvr.camera.UpdateCenterActivity;
import com.mitetra.wificonnect.dvr.camera.novatek.CameraUtils;
import com.mitetra.wificonnect.dvr.camera.vm.AbstractSettingVM;
import com.mitetra.wificonnect.dvr.databinding.FragmentConnectedBinding;
import com.mitetra.wificonnect.dvr.ui.view.dialog.DialogManager;
import com.mitetra.wificonnect.dvr.ui.view.dialog.NoticeDialog;
import com.mitetra.wificonnect.dvr.util.WifiUtil;

public class ConnectedFragment extends BaseFragment<FragmentConnectedBinding> {

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.fragment_connected;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        mBinding.llOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), PreviewActivity.class));
            }
        });
        mBinding.llFileDownload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The format prompt is checked first, so a card that needs formatting shows the
                // dialog rather than the missing-card toast.
                if (checkFormatNotice()) return;
                // hasSDCard is a static flag in CameraUtils, read at tap time.
                if (!CameraUtils.hasSDCard){
                    ToastUtil.showShortToast(getActivity(), R.string.sd_card_removed);
                    return;
                }
                startActivity(new Intent(getActivity(), DeviceFileActivity.class));
            }
        });

        mBinding.llUpdateCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkFormatNotice()) return;
                if (!CameraUtils.hasSDCard){
                    ToastUtil.showShortToast(getActivity(), R.string.sd_card_removed);
                    return;
                }
                startActivity(new Intent(getActivity(), UpdateCenterActivity.class));
            }
        });

        mBinding.ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a MainActivity host can switch back to the connect-camera view; with any
                // other host the tap does nothing.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showConnectCamera();
                }
            }
        });

        mBinding.ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), DeviceSettingActivity.class));
            }
        });
    }

    /**
     * Returns true when it has shown the format dialog, telling the caller to stop; cancel has no
     * listener and does nothing further.
     */
    private boolean checkFormatNotice() {
        if (CameraUtils.needFormat) {
            new NoticeDialog(getContext()).setMessage(R.string.sd_card_format)
                    .setPositiveClickListener(getString(R.string.ok), () -> {
                        formatSd();
                    }).setNegativeClickListener(getString(R.string.cancel), null).show();
            return true;
        }
        return false;
    }

    private void formatSd() {
        // The view model is fetched with this fragment as its owner, whereas ConnectCameraFragment
        // passes the activity.
        AbstractSettingVM settingVM = CameraFactory.getInstance().getSettingVM(this);
        DialogManager.showLoading(R.string.processing);
        // The loading dialog closes when format() reports, and the toast reads format_suc or
        // format_fail according to that result.
        settingVM.format().observe(this, isSuccess -> {
            DialogManager.hideDialog();
            ToastUtils.showShort(isSuccess ? R.string.format_suc : R.string.format_fail);
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        showState();
    }

    /**
     * Used in pager setups where onResume does not fire on tab change, so the state is also
     * refreshed when the page becomes visible. Before the view exists, onResume shows it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && mBinding != null) {
            showState();
        }
    }

    public void showState() {
        // Title and Wi-Fi name both show the current SSID; the state label reads the manager's
        // isConnected flag.
        mBinding.tvTitle.setText(WifiUtil.getInstance().currentSSid(getContext()));
        mBinding.tvWifiName.setText(WifiUtil.getInstance().currentSSid(getContext()));
        mBinding.tvConnectState.setText(DeviceConnectManager.getInstance().isConnected ? R.string.recorder_online : R.string.recorder_offline);
    }
}
