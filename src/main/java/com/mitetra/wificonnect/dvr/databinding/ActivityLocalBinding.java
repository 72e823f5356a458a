/*
 * Holds final references to the local files toolbar views: the back ImageView and the select and
 * edit TextViews. The protected constructor stores each one once after the base class is set up,
 * and nothing here sets their text or listeners.
 */
package com.mitetra.wificonnect.dvr.databinding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the local files screen: back, select-all and edit in the toolbar.
 */
public abstract class ActivityLocalBinding extends ViewDataBinding {
    @NonNull
    public final TextView editBtn;

    @NonNull
    public final TextView selectBtn;

    @NonNull
    public final ImageView toolbarBack;

    protected ActivityLocalBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView editBtn
        , TextView selectBtn
        , ImageView toolbarBack
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.editBtn = editBtn;
        this.selectBtn = selectBtn;
        this.toolbarBack = toolbarBack;
    }
}
