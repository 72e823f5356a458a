/*
 * Keeps the option list's RecyclerView as a single final field, stored by the protected
 * constructor after the base class is set up; nothing here attaches an adapter or data.
 */
package com.mitetra.wificonnect.dvr.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Binding for a settings option list.
 */
public abstract class ActivityDeviceSubSettingBinding extends ViewDataBinding {
    @NonNull
    public final RecyclerView listView;

    protected ActivityDeviceSubSettingBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RecyclerView listView
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.listView = listView;
    }
}
