/*
 * Template for the app's dialogs: the constructor hides the title bar, inflates the subclass
 * layout, finds its views, then wires listeners.
 */
package com.mitetra.wificonnect.dvr.ui.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.mitetra.wificonnect.dvr.R;

public abstract class BaseDialog extends Dialog {

    protected abstract int getLayoutId();

    protected abstract void assignViews();

    protected abstract void initEvent();

    public BaseDialog(Context context) {
        this(context, R.style.CustomDialog_Dim);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
        // 设置无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        //设置contentView
        setContentView(getLayoutId());
        // Runs before the subclass constructor body and field initializers, so fields set here
        // must have no initializer.
        assignViews();
        initEvent();

    }
}
