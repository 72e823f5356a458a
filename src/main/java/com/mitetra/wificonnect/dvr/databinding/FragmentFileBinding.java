/*
 * Exposes the views of the fragment_file layout through public final fields that are set once in
 * the constructor: three TextViews, three plain Views, a LinearLayout and a FrameLayout. Every
 * inflate overload reaches ViewDataBinding.inflateInternal with R.layout.fragment_file, and bind
 * adapts a view that has already been inflated. The overloads without a component supply
 * DataBindingUtil.getDefaultComponent() and forward to the deprecated ones that take a component.
 * Each result is cast to this abstract type.
 */
package com.mitetra.wificonnect.dvr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import com.mitetra.wificonnect.dvr.R;

public abstract class FragmentFileBinding extends ViewDataBinding {
	@NonNull
    public final FrameLayout container;
	/**
	 * The three flag fields are typed as plain View, so a caller can use only the generic View
	 * methods, such as visibility or background, unless it casts them.
	 */
	@NonNull
    public final View flagOther;
	@NonNull
    public final View flagPhoto;
	@NonNull
    public final View flagVideo;
	@NonNull
    public final LinearLayout layoutSegment;
	@NonNull
    public final TextView txtOther;
	@NonNull
    public final TextView txtPhoto;
	@NonNull
    public final TextView txtVideo;
	/**
	 * The views arrive already cast by the subclass in the order of this parameter list;
	 * _localFieldCount is passed on to ViewDataBinding unchanged.
	 */
	protected FragmentFileBinding(Object _bindingComponent, View _root, int _localFieldCount
        , FrameLayout container
        , View flagOther
        , View flagPhoto
        , View flagVideo
        , LinearLayout layoutSegment
        , TextView txtOther
        , TextView txtPhoto
        , TextView txtVideo
        ) {
		super(_bindingComponent, _root, _localFieldCount);
		this.container = container;
		this.flagOther = flagOther;
		this.flagPhoto = flagPhoto;
		this.flagVideo = flagVideo;
		this.layoutSegment = layoutSegment;
		this.txtOther = txtOther;
		this.txtPhoto = txtPhoto;
		this.txtVideo = txtVideo;
	}

    /**
     * Forwards to the four-argument overload with the default component; if attachToRoot is true,
     * the new tree is added to root.
     */
    @NonNull
	public static FragmentFileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
	}
    @NonNull
    @Deprecated
	public static FragmentFileBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
		return (FragmentFileBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_file, root, attachToRoot, bindingComponent);
	}
    /**
     * Passes a null parent and false, so the returned root view is detached and must be attached
     * by the caller.
     */
    @NonNull
	public static FragmentFileBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
	}
    @NonNull
    @Deprecated
	public static FragmentFileBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
		return (FragmentFileBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_file, null, false, bindingComponent);
	}
	
    /**
     * Builds the binding around an existing view inflated from fragment_file rather than inflating
     * a new one.
     */
    @NonNull
	public static FragmentFileBinding bind(@NonNull View view) {
		return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
	}
    @NonNull
    @Deprecated
	public static FragmentFileBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
		return (FragmentFileBinding)bind(bindingComponent, view, R.layout.fragment_file);
	}
}
