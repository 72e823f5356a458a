/*
 * Exposes the connect screen's views as final, non-null fields so callers reach them without
 * looking views up. A generated subclass finds the views and passes them to the protected
 * constructor in its parameter order, after the base ViewDataBinding state is set.
 */
package com.mitetra.wificonnect.dvr.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import com.youth.banner.Banner;

/**
 * Binding for the connect screen: the banner, the add-device card and the Wi-Fi and recorder state.
 */
public abstract class FragmentConnectCameraBinding extends ViewDataBinding {
    @NonNull
    public final Banner banner;

    @NonNull
    public final RelativeLayout rlAddDevice;

    @NonNull
    public final TextView toolbarTitle;

    @NonNull
    public final TextView tvRecorderState;

    @NonNull
    public final TextView tvWifiName;

    /**
     * The parameter order must match the subclass's call, because views of the same type, such as
     * the three TextViews, would be swapped without any error.
     */
    protected FragmentConnectCameraBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Banner banner
        , RelativeLayout rlAddDevice
        , TextView toolbarTitle
        , TextView tvRecorderState
        , TextView tvWifiName
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.banner = banner;
        this.rlAddDevice = rlAddDevice;
        this.toolbarTitle = toolbarTitle;
        this.tvRecorderState = tvRecorderState;
        this.tvWifiName = tvWifiName;
    }
}
