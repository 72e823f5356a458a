/*
 * Renames the camera's Wi-Fi network: the field is prefilled with the phone's current SSID, and a
 * changed, non-empty name is sent through the setting view model after a confirmation dialog. On
 * success the user is told to reconnect and MainActivity is opened.
 */
package com.mitetra.wificonnect.dvr.camera;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.garsavex.libcommon.utils.SpUtils;
import com.garsavex.libcommon.utils.ToastUtil;
import com.mitetra.wificonnect.dvr.MainActivity;
import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.base.BaseActivity;
import com.mitetra.wificonnect.dvr.camera.vm.AbstractSettingVM;
import com.mitetra.wificonnect.dvr.ui.view.dialog.DialogManager;
import com.mitetra.wificonnect.dvr.ui.view.dialog.NoticeDialog;
import com.mitetra.wificonnect.dvr.ui.view.dialog.SingleBtnDialog;
import com.mitetra.wificonnect.dvr.util.WifiUtil;

public class WifiNameSettingActivity extends BaseActivity {
    private EditText editText;
    private TextView rightText;

    AbstractSettingVM settingVM;
    /**
     * The SSID at open time; input equal to it is rejected as unchanged.
     */
    private String mLastHint;

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_modify_ssid;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        settingVM = CameraFactory.getInstance().getSettingVM(this);
        editText =  findViewById(R.id.edt_name);
        rightText =  findViewById(R.id.toolbar_right);
        rightText.setText(R.string.ok);
        String ssid = WifiUtil.getInstance().currentSSid(this);
        editText.setText(ssid);
        mLastHint = ssid;
        editText.setHint(mLastHint);
    }

    @Override
    protected void initEvent() {
        rightText.setOnClickListener(v -> {
            checkCameraSetting();
        });
    }

    private void checkCameraSetting() {
        String newSsid = editText.getText().toString();
        // The unchanged check runs first, so if the phone reported an empty SSID, an empty field
        // gets the same-name message rather than the enter-name one.
        if (newSsid.equals(mLastHint)) {
            new SingleBtnDialog(this).setMessage(R.string.wifi_name_same).show();
            return;
        }
        if (TextUtils.isEmpty(newSsid)) {
            new SingleBtnDialog(this).setMessage(R.string.enter_wifi_name).show();
            return;
        }
        NoticeDialog dialog = new NoticeDialog(this);
        dialog.setMessage(R.string.change_wifi_name_confirm);
        // Closes the confirmation before showing the loading dialog, which the result observer
        // hides whatever the outcome.
        dialog.setPositiveClickListener(getString(R.string.ok), () ->{
            dialog.dismiss();
            DialogManager.showLoading(R.string.processing);
            // Once the camera has taken it, the new SSID is saved as DEVICE_SSID and the user is
            // asked to reconnect.
            settingVM.setWifiName(newSsid).observe(WifiNameSettingActivity.this, aBoolean -> {
                DialogManager.hideDialog();
                // On failure nothing is stored and the user stays on this screen.
                if (!aBoolean) {
                    ToastUtil.showShortToast(this, R.string.setting_fail);
                    return;
                }
                SpUtils.putString("DEVICE_SSID", newSsid);
                new SingleBtnDialog(this).setMessage(R.string.reconnect_new_name)
                        .setPositiveClickListener(getString(R.string.ok), () -> {
                            // MainActivity is started on top; this activity is not finished here.
                            startActivity(new Intent(WifiNameSettingActivity.this, MainActivity.class));
                        }).show();
            });
        });
        // Made non-cancelable, so the user has to answer it with one of its buttons.
        dialog.setCancelable(false);
        dialog.show();

    }
}
