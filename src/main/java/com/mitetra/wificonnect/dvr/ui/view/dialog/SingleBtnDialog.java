/*
 * One-button alert: callers chain title, message and button label with a callback, and a tap runs
 * the callback then dismisses. The base constructor calls assignViews and then initEvent, so the
 * button listener exists before any setter runs.
 */
package com.mitetra.wificonnect.dvr.ui.view.dialog;

import android.content.Context;
import android.widget.TextView;

import com.mitetra.wificonnect.dvr.R;

public class SingleBtnDialog extends BaseDialog {

    private TextView mTitle;
    private TextView mTvNotice;
    private TextView mConfirm;

    private CustomOnClickListener mOnRightClickListener;

    public SingleBtnDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_dialog_singlebtn;
    }

    @Override
    protected void assignViews() {
        mTitle = findViewById(R.id.txt_title);
        mTvNotice = findViewById(R.id.txt_content);
        mConfirm = findViewById(R.id.btn_single);
    }

    /**
     * Unlike the two-button dialogs, this leaves the title's visibility as the layout sets it.
     */
    public SingleBtnDialog setTitle(String text) {
        mTitle.setText(text);
        return this;
    }

    public SingleBtnDialog setMessage(int resId) {
        mTvNotice.setText(resId);
        return this;
    }

    public SingleBtnDialog setMessage(String text) {
        mTvNotice.setText(text);
        return this;
    }

    /**
     * The callback is read at tap time, so it can be set or replaced after the dialog is shown;
     * null means a tap only dismisses.
     */
    public SingleBtnDialog setPositiveClickListener(String text, CustomOnClickListener onClickListener) {
        mConfirm.setText(text);
        mOnRightClickListener = onClickListener;
        return this;
    }

    @Override
    protected void initEvent() {
        mConfirm.setOnClickListener(v -> {
            if (mOnRightClickListener != null) {
                mOnRightClickListener.onClick();
            }
            this.dismiss();
        });
    }

}
