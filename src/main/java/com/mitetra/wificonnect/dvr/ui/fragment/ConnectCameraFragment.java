/*
 * Offers the add-device tile that connects the phone to the recorder, and shows the current Wi-Fi
 * name and recorder state. A tap shows a loading dialog, sets a result callback on the
 * DeviceConnectManager singleton and then starts the connection. The callback maps each result
 * code to a success path, a Wi-Fi dialog or a message for the GPS code. The banner at the top is
 * built from one local drawable.
 */
package com.mitetra.wificonnect.dvr.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.garsavex.libcommon.utils.SpUtils;
import com.mitetra.wificonnect.dvr.MainActivity;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.base.BaseFragment;
import com.mitetra.wificonnect.dvr.camera.CameraFactory;
import com.mitetra.wificonnect.dvr.camera.DeviceConnectManager;
import com.mitetra.wificonnect.dvr.data.bean.BannerBean;
import com.mitetra.wificonnect.dvr.data.bean.CameraFactoryRtnMsg;
import com.mitetra.wificonnect.dvr.databinding.FragmentConnectCameraBinding;
import com.mitetra.wificonnect.dvr.ui.view.dialog.ConnectWifiDialog;
import com.mitetra.wificonnect.dvr.ui.view.dialog.SingleBtnDialog;
import com.mitetra.wificonnect.dvr.util.WifiUtil;
import com.youth.banner.adapter.BannerImageAdapter;
import com.youth.banner.holder.BannerImageHolder;
import com.youth.banner.indicator.CircleIndicator;

import java.util.ArrayList;
import java.util.List;

public class ConnectCameraFragment extends BaseFragment<FragmentConnectCameraBinding> {
    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.fragment_connect_camera;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initBanner();
        mBinding.rlAddDevice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectDevice();
            }
        });
    }

    private void connectDevice() {
        showLoading(R.string.connecting_dev);
        // The callback is set before connect() so that the result of this attempt is delivered to
        // it.
        DeviceConnectManager.getInstance().setmConnectDeviceCallBack(new DeviceConnectManager.ConnectDeviceCallBack() {
            @Override
            public void callBack(int code) {
                // Codes not listed in this switch are ignored by the callback.
                switch (code) {
                    // Both chip families count as connected: the SSID is saved under DEVICE_SSID,
                    // the setting view model loads its data, the labels refresh, and MainActivity
                    // switches to its connected view.
                    case CameraFactoryRtnMsg.RET_HAS_NOVATEK_DEVICE:
                    case CameraFactoryRtnMsg.RET_HAS_MSTAR:
                        hideLoading();
                        // requireActivity throws IllegalStateException when the fragment is no
                        // longer attached; the catch keeps a late result from crashing and skips
                        // the remaining success steps.
                        try {
                            SpUtils.putString("DEVICE_SSID", WifiUtil.getInstance().currentSSid(getContext()));
                            CameraFactory.getInstance().getSettingVM(requireActivity()).initDataSource();
                            showState();
                            ((MainActivity) requireActivity()).showConnected();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case CameraFactoryRtnMsg.RET_DEVICE_WIFI_UNABLE:
                    case CameraFactoryRtnMsg.RET_NO_DEVICE:
                    case CameraFactoryRtnMsg.CONNECT_OUT_TIME:
                        hideLoading();
                        showConnectWifiDialog();
                        break;
                    case CameraFactoryRtnMsg.RET_NO_OPEN_GPS:
                        WifiUtil.setDefaultNetwork(false);
                        hideLoading();
                        SingleBtnDialog singleBtnDialog = new SingleBtnDialog(requireActivity()).setMessage(R.string.connection_3);
                        // The OK action is empty; the dialog only shows message connection_3.
                        singleBtnDialog.setPositiveClickListener(getString(R.string.ok), () -> {
                        });
                        singleBtnDialog.show();
                        break;
                }
            }
        });
        DeviceConnectManager.getInstance().connect();
    }

    private void showConnectWifiDialog() {
        // A timeout or no-device result can come after the screen was recreated (e.g. rotated),
        // when this fragment has no activity left to show the dialog on.
        if (getActivity() != null) {
            new ConnectWifiDialog(getActivity()).show();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        showState();
    }

    /**
     * Runs on each resume and after a successful connect; the state label follows the manager's
     * isConnected flag as read at call time.
     */
    public void showState() {
        mBinding.tvWifiName.setText(WifiUtil.getInstance().currentSSid(getContext()));
        mBinding.tvRecorderState.setText(DeviceConnectManager.getInstance().isConnected ? R.string.recorder_online : R.string.recorder_offline);
    }

    List<BannerBean> mBannerBeans;

    private void initBanner() {
        // The list must exist before setAdapter, because the adapter is built over mBannerBeans.
        getBannerData();
        mBinding.banner.addBannerLifecycleObserver(this)//添加生命周期观察者
                .setIndicatorSelectedColor(Color.parseColor("#ff4c88e2"))
                .setIndicator(new CircleIndicator(getActivity()))
                .setAdapter(new BannerImageAdapter<BannerBean>(mBannerBeans) {
                    @Override
                    public void onBindView(BannerImageHolder holder, BannerBean data, int position, int size) {
                        // Glide fills the holder's imageView from the drawable resource id, using
                        // the activity as the request context.
                        Glide.with(getActivity()).load(data.imageRes).into(holder.imageView);
                    }
                });
    }

    private void getBannerData() {
        mBannerBeans = new ArrayList<>();
        mBannerBeans.add(new BannerBean(R.drawable.banner));
    }
}
