/*
 * Holds typed references to the four views of the device info screen, set once through the
 * constructor. The parameter order is the contract that the subclass's casts follow.
 */
package com.mitetra.wificonnect.dvr.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

/**
 * Binding for the device info screen: firmware version, free space and the optional total space row.
 */
public abstract class ActivityDeviceInfoBinding extends ViewDataBinding {
    @NonNull
    public final TextView fwVersionTv;

    @NonNull
    public final LinearLayout layoutTotalSpace;

    @NonNull
    public final TextView spaceTv;

    @NonNull
    public final TextView totalSpaceTv;

    /**
     * Parameters run in alphabetical order; ActivityDeviceInfoBindingImpl casts its slots 1, 3, 2
     * and 4 in this sequence.
     */
    protected ActivityDeviceInfoBinding(Object _bindingComponent, View _root, int _localFieldCount
        , TextView fwVersionTv
        , LinearLayout layoutTotalSpace
        , TextView spaceTv
        , TextView totalSpaceTv
        ) {
        // The field count of 0 means no observable fields are tracked.
        super(_bindingComponent, _root, _localFieldCount);
        this.fwVersionTv = fwVersionTv;
        this.layoutTotalSpace = layoutTotalSpace;
        this.spaceTv = spaceTv;
        this.totalSpaceTv = totalSpaceTv;
    }
}
