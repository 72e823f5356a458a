/*
 * Horizontal progress dialog showing a bar, a progress caption and an index line, with one button
 * that runs an optional callback and then dismisses. Callers push each update through the setters.
 */
package com.mitetra.wificonnect.dvr.ui.view.dialog;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mitetra.wificonnect.dvr.R;

public class ProgressDialog extends BaseDialog {

    private ProgressBar progressBar;
    private TextView txt_progress;
    private TextView txt_index;
    private CustomOnClickListener customOnClickListener;

    public ProgressDialog(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.view_progress_dialog_horizontal;
    }

    @Override
    protected void assignViews() {
        progressBar = findViewById(R.id.progressBar);
        txt_progress = findViewById(R.id.txt_progress);
        txt_index = findViewById(R.id.txt_index);
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setProgressText(String text) {
        txt_progress.setText(text);
    }

    public void setIndex(String text) {
        txt_index.setText(text);
    }

    /**
     * Overloads, not overrides, Dialog.setOnCancelListener: this callback fires on a tap of the
     * button, not when the dialog is cancelled by back press or outside touch.
     */
    public void setOnCancelListener(CustomOnClickListener customOnClickListener) {
        this.customOnClickListener = customOnClickListener;
    }

    @Override
    protected void initEvent() {
        // Looked up here rather than stored because only this listener uses it.
        findViewById(R.id.btn_single).setOnClickListener(v -> {
            if (customOnClickListener != null) {
                customOnClickListener.onClick();
            }
            this.dismiss();
        });
    }
}
