/*
 * Changes the camera's Wi-Fi password: the two entries must match, be 8 to 33 characters long and
 * consist only of ASCII letters and digits with at least one of each. After a confirmation dialog
 * the password goes to the camera through the setting view model, and on success a reconnect
 * prompt leads to MainActivity.
 */
package com.mitetra.wificonnect.dvr.camera;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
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

public class WifiPwdSettingActivity extends BaseActivity {
    private EditText mEtPassword;
    private EditText mEtConfirm;
    private TextView rightText;
    AbstractSettingVM settingVM;

    @Override
    protected int getLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_modify_password;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        settingVM = CameraFactory.getInstance().getSettingVM(this);
        mEtPassword =  findViewById(R.id.newPsw_edt);
        mEtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
        mEtConfirm =  findViewById(R.id.confirmPwd_edt);
        mEtConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
        rightText =  findViewById(R.id.toolbar_right);
        rightText.setText(R.string.ok);
    }

    @Override
    public void initEvent() {
        rightText.setOnClickListener(v -> {
            checkCameraSetting();
        });
    }

    private void checkCameraSetting() {
        String newPwd = mEtPassword.getText().toString();
        String confirmPwd = mEtConfirm.getText().toString();
        // Only the confirmation is checked for empty; an empty new password with a filled
        // confirmation falls through to the mismatch message below.
        if (TextUtils.isEmpty(confirmPwd)) {
            new SingleBtnDialog(this).setMessage(R.string.new_password_insufficient_length).show();
            return;
        }
        if (!newPwd.equals(confirmPwd)) {
            new SingleBtnDialog(this).setMessage(R.string.password_and_confirm_password_not_same).show();
            return;
        }
        // The two strings are equal here, so checking the confirmation alone covers both; e.g.
        // "abc12345" (8 characters) passes, while "abcdefgh" fails for lacking a digit.
        if (confirmPwd.length() >= 8
                && confirmPwd.length() <= 33
                && isLetterDigit(confirmPwd)) {
            NoticeDialog dialog = new NoticeDialog(this);
            dialog.setMessage(R.string.change_wifi_password_confirm)
                    .setPositiveClickListener(getString(R.string.ok),
                            () -> modifyPwd(confirmPwd)).show();
        } else {
            new SingleBtnDialog(this).setMessage(R.string.create_password_815_characters).show();
        }
    }

    private void modifyPwd(String confirmPwd) {
        // Shown until the observer below hides it on either outcome.
        DialogManager.showLoading(R.string.processing);
        // As with the SSID, DEVICE_PWD is stored and the reconnect prompt shown only once the
        // camera has taken the password.
        settingVM.setWifiPwd(confirmPwd).observe(WifiPwdSettingActivity.this, aBoolean -> {
            DialogManager.hideDialog();
            // On failure nothing is stored and no reconnect prompt appears.
            if (!aBoolean) {
                ToastUtil.showShortToast(this, R.string.setting_fail);
                return;
            }
            SpUtils.putString("DEVICE_PWD", confirmPwd);
            SingleBtnDialog dialog = new SingleBtnDialog(this)
                    .setTitle(getString(R.string.setting_suc))
                    .setMessage(R.string.reconnect_new_password)
                    .setPositiveClickListener(getString(R.string.ok), () -> {
                        startActivity(new Intent(WifiPwdSettingActivity.this, MainActivity.class));
                    });
            // Non-cancelable, so the user has to use its button, which opens MainActivity.
            dialog.setCancelable(false);
            dialog.show();
        });
    }

    /**
     * Returns true only when the string has at least one digit, at least one letter, and matches
     * the ASCII-only pattern; e.g. "pass1234" passes, "12345678" fails for having no letter, and
     * "pass 123" fails on the space.
     */
    private boolean isLetterDigit(String str) {
        boolean isDigit = false;//定义一个boolean值，用来表示是否包含数字
        boolean isLetter = false;//定义一个boolean值，用来表示是否包含字母
        for (int i = 0; i < str.length(); i++) {   //循环遍历字符串
            if (Character.isDigit(str.charAt(i))) {     //用char包装类中的判断数字的方法判断每一个字符
                isDigit = true;
            }
            if (Character.isLetter(str.charAt(i))) {   //用char包装类中的判断字母的方法判断每一个字符
                isLetter = true;
            }
        }
        // Character.isDigit and isLetter also accept non-ASCII characters, so this pattern is what
        // limits the password to a-z, A-Z and 0-9; it also rejects an empty string.
        boolean regex = str.matches("^[a-zA-Z0-9]+$");
        if (isDigit && isLetter && regex) {   //判断条件，密码必须由字母和数字组成，满足条件时返回真
            return true;
        }
        return false;
    }
}
