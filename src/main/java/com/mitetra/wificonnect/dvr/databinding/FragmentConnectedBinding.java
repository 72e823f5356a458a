/*
 * Holds typed references to the eight views of the fragment_connected layout and offers static
 * factories that produce a binding for it. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with R.layout.fragment_connected, and bind wraps a view that has
 * already been inflated. The overloads that take no component fill in
 * DataBindingUtil.getDefaultComponent() and forward to the deprecated overloads that take one.
 * Each factory casts the binding the framework creates to this abstract type, so callers reach the
 * views through the public final fields.
 */
package com.mitetra.wificonnect.dvr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.mitetra.wificonnect.dvr.R;

public abstract class FragmentConnectedBinding extends ViewDataBinding {
	@NonNull
    public final ImageView ivBack;
	@NonNull
    public final ImageView ivSetting;
	@NonNull
    public final LinearLayout llFileDownload;
	@NonNull
    public final LinearLayout llOnline;
	@NonNull
    public final LinearLayout llUpdateCenter;
	@NonNull
    public final TextView tvConnectState;
	@NonNull
    public final TextView tvTitle;
	@NonNull
    public final TextView tvWifiName;
	/**
	 * The subclass has already looked up the views; _localFieldCount is forwarded unchanged to
	 * ViewDataBinding as the number of observed local fields.
	 */
	protected FragmentConnectedBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView ivBack
        , ImageView ivSetting
        , LinearLayout llFileDownload
        , LinearLayout llOnline
        , LinearLayout llUpdateCenter
        , TextView tvConnectState
        , TextView tvTitle
        , TextView tvWifiName
        ) {
		super(_bindingComponent, _root, _localFieldCount);
		this.ivBack = ivBack;
		this.ivSetting = ivSetting;
		this.llFileDownload = llFileDownload;
		this.llOnline = llOnline;
		this.llUpdateCenter = llUpdateCenter;
		this.tvConnectState = tvConnectState;
		this.tvTitle = tvTitle;
		this.tvWifiName = tvWifiName;
	}

    /**
     * Delegates to the four-argument overload with the default component; when attachToRoot is
     * true, the inflated view is added to root as well as returned.
     */
    @NonNull
	public static FragmentConnectedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
	}
    @NonNull
    @Deprecated
	public static FragmentConnectedBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
		return (FragmentConnectedBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_connected, root, attachToRoot, bindingComponent);
	}
    /**
     * Inflates with a null parent and attachToRoot false, so the caller must add the returned root
     * view to a container itself.
     */
    @NonNull
	public static FragmentConnectedBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
	}
    @NonNull
    @Deprecated
	public static FragmentConnectedBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
		return (FragmentConnectedBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_connected, null, false, bindingComponent);
	}
	
    /**
     * Wraps a view already inflated from fragment_connected instead of inflating a new tree, using
     * the default component.
     */
    @NonNull
	public static FragmentConnectedBinding bind(@NonNull View view) {
		return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
	}
    @NonNull
    @Deprecated
	public static FragmentConnectedBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
		return (FragmentConnectedBinding)bind(bindingComponent, view, R.layout.fragment_connected);
	}
}
