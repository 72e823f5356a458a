/*
 * Gives typed access to the four views of the fragment_file_list layout: a RecyclerView, a
 * LinearLayout, an ImageView and a TextView. The public final fields are set once by the protected
 * constructor. The static inflate overloads all end in ViewDataBinding.inflateInternal with
 * R.layout.fragment_file_list, and bind wraps a view that has already been inflated. The overloads
 * without a component use DataBindingUtil.getDefaultComponent(), and every factory casts its
 * result to this abstract type.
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
import androidx.recyclerview.widget.RecyclerView;

import com.mitetra.wificonnect.dvr.R;

public abstract class FragmentFileListBinding extends ViewDataBinding {
	@NonNull
    public final ImageView ivEmpty;
	@NonNull
    public final LinearLayout layoutEmpty;
	@NonNull
    public final RecyclerView rv;
	@NonNull
    public final TextView tvEmpty;
	/**
	 * The subclass passes the views already cast, in the order of this parameter list;
	 * _localFieldCount goes straight to ViewDataBinding.
	 */
	protected FragmentFileListBinding(Object _bindingComponent, View _root, int _localFieldCount
        , ImageView ivEmpty
        , LinearLayout layoutEmpty
        , RecyclerView rv
        , TextView tvEmpty
        ) {
		super(_bindingComponent, _root, _localFieldCount);
		this.ivEmpty = ivEmpty;
		this.layoutEmpty = layoutEmpty;
		this.rv = rv;
		this.tvEmpty = tvEmpty;
	}

    /**
     * Uses the default component; attachToRoot true adds the inflated tree to root, while false
     * only returns it.
     */
    @NonNull
	public static FragmentFileListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
		return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
	}
    @NonNull
    @Deprecated
	public static FragmentFileListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object bindingComponent) {
		return (FragmentFileListBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_file_list, root, attachToRoot, bindingComponent);
	}
    /**
     * Inflates with no parent and does not attach, leaving placement of the root view to the
     * caller.
     */
    @NonNull
	public static FragmentFileListBinding inflate(@NonNull LayoutInflater inflater) {
		return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
	}
    @NonNull
    @Deprecated
	public static FragmentFileListBinding inflate(@NonNull LayoutInflater inflater, @Nullable Object bindingComponent) {
		return (FragmentFileListBinding)ViewDataBinding.inflateInternal(inflater, R.layout.fragment_file_list, null, false, bindingComponent);
	}
	
    /**
     * Reuses a view already inflated from fragment_file_list instead of creating a new tree.
     */
    @NonNull
	public static FragmentFileListBinding bind(@NonNull View view) {
		return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
	}
    @NonNull
    @Deprecated
	public static FragmentFileListBinding bind(@NonNull View view, @Nullable Object bindingComponent) {
		return (FragmentFileListBinding)bind(bindingComponent, view, R.layout.fragment_file_list);
	}
}
