/*
 * Two-button prompt that steers the user to the system Wi-Fi settings. Callers chain setters for
 * title, message and button labels with their callbacks; the constructor then widens the window to
 * the screen's shorter side less 16dp. Taps on the right button or the connect icon open the Wi-Fi
 * settings and dismiss the dialog, the right button first running its callback.
 */
package com.mitetra.wificonnect.dvr.ui.view.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mitetra.wificonnect.dvr.R;
import com.mitetra.wificonnect.dvr.util.WifiUtil;

public class ConnectWifiDialog extends BaseDialog implements View.OnClickListener {

    private TextView mTitle;
    private TextView mTvNotice;
    private TextView mConfirm;
    private TextView mCancel;
    private ImageView mIvConnect;

    private CustomOnClickListener mOnLeftClickListener;
    private CustomOnClickListener mOnRightClickListener;

    @Override
    protected void assignViews() {
        mTitle = findViewById(R.id.txt_title);
        mTvNotice = findViewById(R.id.txt_content);
        mConfirm = findViewById(R.id.btn_right);
        mCancel = findViewById(R.id.btn_left);
        mIvConnect = findViewById(R.id.iv_connect_wifi);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.connect_wifi_dialog;
    }

    @Override
    protected void initEvent() {
        mConfirm.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mIvConnect.setOnClickListener(this);
    }

    /**
     * Sets the title visible whatever its layout visibility, then sets the text; returns this for
     * chaining.
     */
    public ConnectWifiDialog setTitle(String title) {
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(title);
        return this;
    }

    public ConnectWifiDialog setMessage(String str) {
        mTvNotice.setText(str);
        return this;
    }

    public ConnectWifiDialog setMessage(int stringId) {
        mTvNotice.setText(stringId);
        return this;
    }

    /**
     * Stores the callback for the right button, which runs before the Wi-Fi settings are opened;
     * null is allowed and skips it.
     */
    public ConnectWifiDialog setPositiveClickListener(String text, CustomOnClickListener onClickListener) {
        mConfirm.setText(text);
        mOnRightClickListener = onClickListener;
        return this;
    }

    public ConnectWifiDialog setNegativeClickListener(String text, CustomOnClickListener onClickListener) {
        mCancel.setText(text);
        mOnLeftClickListener = onClickListener;
        return this;
    }

    /**
     * Views already exist here because the base constructor inflated them, so the width can be set
     * right away.
     */
    public ConnectWifiDialog(Context context) {
        super(context);
        initWidth();
    }

    private void initWidth() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        DisplayMetrics divMetric = new DisplayMetrics();
        dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(divMetric);

        float min = Math.min(divMetric.widthPixels, divMetric.heightPixels);
        // Example: 1080x2400 px at density 3 gives 1080 - 16*3 = 1032 px wide; the same margin
        // applies in landscape because the shorter side is used.
        lp.width = (int) (min - 16 * divMetric.density);

        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Each button's listener runs before the dialog is dismissed; with no listener the left
        // button just closes it.
        if (id == R.id.btn_left) {
            if (mOnLeftClickListener != null) {
                mOnLeftClickListener.onClick();
            }
            this.dismiss();

        } else if (id == R.id.btn_right) {
            if (mOnRightClickListener != null) {
                mOnRightClickListener.onClick();
            }
            WifiUtil.getInstance().gotoWifiSetting(getContext());
            this.dismiss();
        } else if (id == R.id.iv_connect_wifi) {
            WifiUtil.getInstance().gotoWifiSetting(getContext());
            this.dismiss();
        }
    }
}
