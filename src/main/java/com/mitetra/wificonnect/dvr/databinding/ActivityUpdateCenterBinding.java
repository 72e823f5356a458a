/*
 * Declares typed, non-null references to the update center layout's four id'd views, plus the
 * static ways to obtain them. Every inflate overload ends in inflateInternal with
 * R.layout.activity_update_center, using the default binding component unless one is given, and
 * bind wraps a view that was inflated from that layout.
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

public abstract class ActivityUpdateCenterBinding extends ViewDataBinding {
  @NonNull
  public final ImageView ivUpdateProgress;

  @NonNull
  public final TextView tvCurrentVersion;

  @NonNull
  public final TextView tvServerVersion;

  @NonNull
  public final TextView tvUpdate;

  /**
   * Parameters follow alphabetical field order, so a subclass passes ivUpdateProgress,
   * tvCurrentVersion, tvServerVersion and tvUpdate in that sequence.
   */
  protected ActivityUpdateCenterBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView ivUpdateProgress, TextView tvCurrentVersion, TextView tvServerVersion,
      TextView tvUpdate) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivUpdateProgress = ivUpdateProgress;
    this.tvCurrentVersion = tvCurrentVersion;
    this.tvServerVersion = tvServerVersion;
    this.tvUpdate = tvUpdate;
  }

  @NonNull
  public static ActivityUpdateCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityUpdateCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the layout is added to root; otherwise root, if not null, only
    // supplies layout params.
    return ViewDataBinding.<ActivityUpdateCenterBinding>inflateInternal(inflater, R.layout.activity_update_center, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityUpdateCenterBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityUpdateCenterBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent, so the root view gets no layout params from a container.
    return ViewDataBinding.<ActivityUpdateCenterBinding>inflateInternal(inflater, R.layout.activity_update_center, null, false, component);
  }

  @NonNull
  public static ActivityUpdateCenterBinding bind(@NonNull View view) {
    // Obtains the binding for an existing view of this layout using the default component.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityUpdateCenterBinding bind(@NonNull View view, @Nullable Object component) {
    return (ActivityUpdateCenterBinding)bind(component, view, R.layout.activity_update_center);
  }
}
