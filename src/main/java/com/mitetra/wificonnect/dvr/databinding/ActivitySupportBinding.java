/*
 * Exposes the support screen's views as typed, non-null fields, along with the entry points that
 * inflate R.layout.activity_support or bind an already inflated view of it. The protected
 * constructor only stores the five views handed in by the subclass, which picks them out of its
 * mapped slots.
 */
package com.mitetra.wificonnect.dvr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.mitetra.wificonnect.dvr.R;

public abstract class ActivitySupportBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivCopyMitetra;

  @NonNull
  public final ImageView ivCopySupport;

  /**
   * Typed as ImageView, not ImageButton as in the preview binding; the subclass fills it from slot
   * 1.
   */
  @NonNull
  public final ImageView toolbarBack;

  @NonNull
  public final TextView tvMitetra;

  /**
   * tvSupport comes from slot 2, and its copy icon ivCopySupport from slot 3.
   */
  @NonNull
  public final TextView tvSupport;

  protected ActivitySupportBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivCopyMitetra, ImageView ivCopySupport, ImageView toolbarBack, TextView tvMitetra,
      TextView tvSupport) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivCopyMitetra = ivCopyMitetra;
    this.ivCopySupport = ivCopySupport;
    this.toolbarBack = toolbarBack;
    this.tvMitetra = tvMitetra;
    this.tvSupport = tvSupport;
  }

  @NonNull
  public static ActivitySupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id is fixed here; the shorter inflate overloads and the parent-less call below
    // differ only in component, parent and attach flag.
    return ViewDataBinding.<ActivitySupportBinding>inflateInternal(inflater, R.layout.activity_support, root, attachToRoot, component);
  }

  @NonNull
  public static ActivitySupportBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivitySupportBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivitySupportBinding>inflateInternal(inflater, R.layout.activity_support, null, false, component);
  }

  @NonNull
  public static ActivitySupportBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivitySupportBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast relies on the view having been inflated from R.layout.activity_support.
    return (ActivitySupportBinding)bind(component, view, R.layout.activity_support);
  }
}
