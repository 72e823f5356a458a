/*
 * Generic two-button confirmation dialog. Callers chain setters for title, message and the two
 * button labels with optional callbacks, then show it; either button runs its callback, if any,
 * and then dismisses the dialog. Unlike the Wi-Fi prompt, its constructor leaves the window width
 * as the dialog style sets it.
 */
package com.mitetra.wificonnect.dvr.ui.view.dialog;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.mitetra.wificonnect.dvr.R;

public class NoticeDialog extends BaseDialog implements View.OnClickListener {

    private TextView mTitle;
    private TextView mTvNotice;
    private TextView mConfirm;
    private TextView mCancel;

    /**
     * Null until the matching setter runs; a null callback means the button only dismisses.
     */
    private CustomOnClickListener mOnLeftClickListener;
    private CustomOnClickListener mOnRightClickListener;

    @Override
    protected void assignViews() {
        mTitle = findViewById(R.id.txt_title);
        mTvNotice = findViewById(R.id.txt_content);
        mConfirm = findViewById(R.id.btn_right);
        mCancel = findViewById(R.id.btn_left);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_dialog;
    }

    @Override
    protected void initEvent() {
        mConfirm.setOnClickListener(this);
        mCancel.setOnClickListener(this);
    }

    /**
     * Sets visibility to VISIBLE on each call, so passing an empty string still leaves the view
     * shown.
     */
    public NoticeDialog setTitle(String title) {
        mTitle.setVisibility(View.VISIBLE);
        mTitle.setText(title);
        return this;
    }

    public NoticeDialog setMessage(String str) {
        mTvNotice.setText(str);
        return this;
    }

    public NoticeDialog setMessage(int stringId) {
        mTvNotice.setText(stringId);
        return this;
    }

    /**
     * Label and callback for the right button; passing null clears an earlier callback.
     */
    public NoticeDialog setPositiveClickListener(String text, CustomOnClickListener onClickListener) {
        mConfirm.setText(text);
        mOnRightClickListener = onClickListener;
        return this;
    }

    /**
     * Same for the left button, which also dismisses after its callback.
     */
    public NoticeDialog setNegativeClickListener(String text, CustomOnClickListener onClickListener) {
        mCancel.setText(text);
        mOnLeftClickListener = onClickListener;
        return this;
    }

    public NoticeDialog(Context context) {
        super(context);
    }

    private void initWidth() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        DisplayMetrics divMetric = new DisplayMetrics();
        dialogWindow.getWindowManager().getDefaultDisplay().getMetrics(divMetric);

        float min = Math.min(divMetric.widthPixels, divMetric.heightPixels);
        lp.width= (int) (min - 32 * divMetric.density);

        dialogWindow.setAttributes(lp);
    }

    @Override
    public void onClick(View v) {
        // Views other than the two buttons are ignored; the callback runs before dismiss, so the
        // dialog is still showing while it runs.
        int id = v.getId();
        if (id == R.id.btn_left) {
            if (mOnLeftClickListener != null) {
                mOnLeftClickListener.onClick();
            }
            this.dismiss();

        } else if (id == R.id.btn_right) {
            if (mOnRightClickListener != null) {
                mOnRightClickListener.onClick();
            }
            this.dismiss();
        }
    }
}
