/*
 * Holds final references to the photo preview views: two bar RelativeLayouts, a toolbar typed as a
 * plain View, six TextViews for actions and details, and the ViewPager2 of the photo pager. The
 * protected constructor stores each one once after the base class is set up, and no values are
 * bound to them here.
 */
package com.mitetra.wificonnect.dvr.databinding;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Binding for the photo preview screen: top and bottom bars, the info bar and the photo pager.
 */
public abstract class ActivityPhotoPreviewBinding extends ViewDataBinding {
    @NonNull
    public final RelativeLayout bottomBar;

    @NonNull
    public final RelativeLayout rlInfoBar;

    /**
     * Only View methods are available on it without a cast.
     */
    @NonNull
    public final View toolbar;

    @NonNull
    public final TextView tvDelete;

    @NonNull
    public final TextView tvName;

    @NonNull
    public final TextView tvResolution;

    @NonNull
    public final TextView tvShare;

    @NonNull
    public final TextView tvSize;

    @NonNull
    public final TextView tvSync;

    @NonNull
    public final ViewPager2 viewPager;

    /**
     * Ten views in field-name order; a subclass must supply them in exactly this sequence, since
     * the six TextView parameters accept each other's views without a compile error.
     */
    protected ActivityPhotoPreviewBinding(Object _bindingComponent, View _root, int _localFieldCount
        , RelativeLayout bottomBar
        , RelativeLayout rlInfoBar
        , View toolbar
        , TextView tvDelete
        , TextView tvName
        , TextView tvResolution
        , TextView tvShare
        , TextView tvSize
        , TextView tvSync
        , ViewPager2 viewPager
        ) {
        super(_bindingComponent, _root, _localFieldCount);
        this.bottomBar = bottomBar;
        this.rlInfoBar = rlInfoBar;
        this.toolbar = toolbar;
        this.tvDelete = tvDelete;
        this.tvName = tvName;
        this.tvResolution = tvResolution;
        this.tvShare = tvShare;
        this.tvSize = tvSize;
        this.tvSync = tvSync;
        this.viewPager = viewPager;
    }
}
