/*
 * Plain holder pairing a text entry with whether it is selected.
 */
package com.mitetra.wificonnect.dvr.ui.view.dialog;

public class ItemBean {
    public String content;
    public boolean selected;
}
