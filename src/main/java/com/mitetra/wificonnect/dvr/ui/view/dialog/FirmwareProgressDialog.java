/*
 * Progress dialog with a bar and a caption that a caller updates directly; it wires no buttons, so
 * it closes through the caller's dismiss or the dialog's default cancel behaviour.
 */
package com.mitetra.wificonnect.dvr.ui.view.dialog;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitetra.wificonnect.dvr.R;

public class FirmwareProgressDialog extends BaseDialog {

    private ProgressBar progressBar;
    private TextView txt_progress;

    public FirmwareProgressDialog(Context context) {
        super(context);
    }

    /**
     * ProgressBar clamps the value to its range, so out-of-range numbers show as empty or full.
     */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setProgressText(String text) {
        txt_progress.setText(text);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_progressbar_dialog;
    }

    @Override
    protected void assignViews() {
        progressBar = findViewById(R.id.progressBar);
        txt_progress = findViewById(R.id.txt_progress);
    }

    @Override
    protected void initEvent() {

    }
}
