/*
 * Keeps at most one app-wide dialog in a static slot: showing a loading dialog dismisses any
 * current one first, message updates reach it only while it is a LoadingDialog, and hideDialog
 * clears it.
 */
package com.mitetra.wificonnect.dvr.ui.view.dialog;

import android.app.Activity;

import com.mitetra.wificonnect.dvr.DvrModule;

public class DialogManager {
    public static BaseDialog curDialog;


    public static void showLoading(int stringId) {
        if (curDialog != null) {
            curDialog.dismiss();
            curDialog = null;
        }
        Activity activity = DvrModule.getCurrentActivity();
        // With no current activity nothing is shown and the slot stays empty.
        if (activity == null) {
            return;
        }
        LoadingDialog alertDialog = new LoadingDialog(activity);
        // Not cancelable, so back presses leave it up until code dismisses it.
        alertDialog.setCancelable(false);
        alertDialog.setMessage(stringId);
        alertDialog.show();
        curDialog = alertDialog;
    }


    public static void setMessage(int stringId) {
        if (curDialog != null && curDialog instanceof LoadingDialog) {
            LoadingDialog loadingDialog = (LoadingDialog) curDialog;
            loadingDialog.setMessage(stringId);
        }
    }



    public static void hideDialog() {
        if (curDialog != null) {
            curDialog.dismiss();
            curDialog = null;
        }
    }
}
