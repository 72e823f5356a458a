/*
 * Spinner-style dialog with one message line; DialogManager shows it uncancelable and updates its
 * text while it is current.
 */
package com.mitetra.wificonnect.dvr.ui.view.dialog;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitetra.wificonnect.dvr.R;

public class LoadingDialog extends BaseDialog{

    /**
     * Package-private fields, filled in assignViews during base construction.
     */
    ProgressBar progressBar;
    TextView tvMessage;

    public LoadingDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_progress_dialog_vertical;
    }

    @Override
    protected void assignViews() {
        progressBar = findViewById(R.id.progressBar);
        tvMessage = findViewById(R.id.tv_msg);
    }

    /**
     * Takes a string resource id; the String overload sets literal text instead.
     */
    public void setMessage(int id) {
        tvMessage.setText(id);
    }

    public void setMessage(String str) {
        tvMessage.setText(str);
    }

    @Override
    protected void initEvent() {

    }
}
