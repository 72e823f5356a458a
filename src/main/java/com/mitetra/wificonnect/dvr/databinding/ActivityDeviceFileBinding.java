/*
 * Holds typed references to the nine views of the file screen, filled once by its subclass. The
 * constructor's parameter order is what the subclass's casts rely on, and the fields are final, so
 * each reference stays fixed for the life of the binding.
 */
package com.mitetra.wificonnect.dvr.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the file screen: video/photo title tabs, edit and select-all toggles and the bottom action bar.
 */
public abstract class ActivityDeviceFileBinding extends ViewDataBinding {
    @NonNull
    public final LinearLayout bottomLayout;

    @NonNull
    public final TextView downloadBtn;

    @NonNull
    public final TextView editBtn;

    @NonNull
    public final LinearLayout layout_2;

    @NonNull
    public final TextView selectBtn;

    @NonNull
    public final TextView shareBtn;

    @NonNull
    public final ImageView toolbarBack;

    @NonNull
    public final TextView trashBtn;

    @NonNull
    public final View viewFrame;

    /**
     * Parameters are in alphabetical order, not layout order; ActivityDeviceFileBindingImpl passes
     * its casts in exactly this sequence, so both must change together.
     */
    protected ActivityDeviceFileBinding(Object _bindingComponent, View _root, int _localFieldCount
        , LinearLayout bottomLayout
        , TextView downloadBtn
        , TextView editBtn
        , LinearLayout layout_2
        , TextView selectBtn
        , TextView shareBtn
        , ImageView toolbarBack
        , TextView trashBtn
        , View viewFrame
        ) {
        // The field count of 0 means the superclass observes no fields for change.
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomLayout = bottomLayout;
        this.downloadBtn = downloadBtn;
        this.editBtn = editBtn;
        this.layout_2 = layout_2;
        this.selectBtn = selectBtn;
        this.shareBtn = shareBtn;
        this.toolbarBack = toolbarBack;
        this.trashBtn = trashBtn;
        this.viewFrame = viewFrame;
    }
}
