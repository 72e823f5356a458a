/*
 * No-argument callback the dialogs run when a button is tapped.
 */
package com.mitetra.wificonnect.dvr.ui.view.dialog;

public interface CustomOnClickListener {

    void onClick();

}
