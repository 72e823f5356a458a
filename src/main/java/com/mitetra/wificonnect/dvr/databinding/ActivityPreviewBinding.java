/*
 * Declares typed, non-null references to every id'd view of the live preview layout, plus the
 * static entry points that produce them. Each inflate overload ends in inflateInternal with
 * R.layout.activity_preview, while bind wraps a view that has already been inflated. The concrete
 * subclass picks the views out of its mapped slots and hands them to the protected constructor,
 * which only stores them. Several controls come in portrait and landscape forms, such as the
 * snapshot, record and pip buttons, and each form has its own field.
 */
package com.mitetra.wificonnect.dvr.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.garsavex.medialib.PanoCamViewOnline;
import com.mitetra.wificonnect.dvr.R;

public abstract class ActivityPreviewBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton btnIr;

  @NonNull
  public final ImageButton btnMore;

  @NonNull
  public final Button btnPipBack;

  @NonNull
  public final Button btnPipBf;

  @NonNull
  public final Button btnPipFb;

  @NonNull
  public final Button btnPipFront;

  @NonNull
  public final ImageButton btnZoom;

  @NonNull
  public final ImageButton btnZoomLeft;

  @NonNull
  public final ImageButton btnZoomRight;

  @NonNull
  public final ImageView imgAdas;

  @NonNull
  public final ImageView imgFace;

  @NonNull
  public final ImageView ivRecording;

  @NonNull
  public final RelativeLayout layoutIr;

  @NonNull
  public final RelativeLayout layoutIrZoom;

  @NonNull
  public final RelativeLayout layoutLand;

  @NonNull
  public final LinearLayout layoutPipPortrait;

  @NonNull
  public final RelativeLayout layoutZoom;

  /**
   * Held as a plain View, so only View methods are usable without a cast; the subclass fills it
   * from slot 6.
   */
  @NonNull
  public final View liveView;

  @NonNull
  public final LinearLayout llAlbum;

  @NonNull
  public final LinearLayout llSetting;

  @NonNull
  public final LinearLayout llToolbarPortrait;

  @NonNull
  public final ProgressBar loadingProgressbar;

  /**
   * The only mic button field; unlike snapshot, record and pip there is no portrait counterpart.
   */
  @NonNull
  public final ImageButton micBtnLand;

  /**
   * Filled from slot 4; the player and liveView take slots 5 and 6 right after it.
   */
  @NonNull
  public final FrameLayout monitorContainer;

  @NonNull
  public final ImageButton pipBtn;

  @NonNull
  public final ImageButton pipBtnLand;

  @NonNull
  public final ImageButton pipBtnPortrait;

  /**
   * Typed as the external media library's view class; the subclass casts slot 5 to it, so changing
   * that view's class in the layout fails at the cast.
   */
  @NonNull
  public final PanoCamViewOnline player;

  @NonNull
  public final ImageButton recordBtnLand;

  @NonNull
  public final ImageButton recordBtnPortrait;

  @NonNull
  public final ImageButton rightBtn;

  @NonNull
  public final RelativeLayout rlBottom;

  @NonNull
  public final RelativeLayout rlControlBar;

  @NonNull
  public final ImageButton snapshotBtn;

  @NonNull
  public final ImageButton snapshotBtnLand;

  @NonNull
  public final ImageButton snapshotBtnPortrait;

  @NonNull
  public final RelativeLayout toolbar;

  @NonNull
  public final ImageButton toolbarBack;

  @NonNull
  public final ImageButton toolbarBackLand;

  @NonNull
  public final RelativeLayout toolbarLand;

  @NonNull
  public final TextView toolbarTitle;

  @NonNull
  public final TextView txtAlbum;

  @NonNull
  public final TextView txtIrHigh;

  @NonNull
  public final TextView txtIrLow;

  @NonNull
  public final TextView txtIrMid;

  @NonNull
  public final TextView txtRecord;

  @NonNull
  public final TextView txtSetting;

  /**
   * Parameters are in alphabetical order of field name, and the subclass must pass its slots in
   * exactly this order. For example, btnIr comes first and is filled from slot 13, while txtIrLow
   * comes before txtIrMid although their slots are 31 and 30. _localFieldCount is the count of
   * observed local fields given to ViewDataBinding, and the subclass passes 0.
   */
  protected ActivityPreviewBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton btnIr, ImageButton btnMore, Button btnPipBack, Button btnPipBf, Button btnPipFb,
      Button btnPipFront, ImageButton btnZoom, ImageButton btnZoomLeft, ImageButton btnZoomRight,
      ImageView imgAdas, ImageView imgFace, ImageView ivRecording, RelativeLayout layoutIr,
      RelativeLayout layoutIrZoom, RelativeLayout layoutLand, LinearLayout layoutPipPortrait,
      RelativeLayout layoutZoom, View liveView, LinearLayout llAlbum, LinearLayout llSetting,
      LinearLayout llToolbarPortrait, ProgressBar loadingProgressbar, ImageButton micBtnLand,
      FrameLayout monitorContainer, ImageButton pipBtn, ImageButton pipBtnLand,
      ImageButton pipBtnPortrait, PanoCamViewOnline player, ImageButton recordBtnLand,
      ImageButton recordBtnPortrait, ImageButton rightBtn, RelativeLayout rlBottom,
      RelativeLayout rlControlBar, ImageButton snapshotBtn, ImageButton snapshotBtnLand,
      ImageButton snapshotBtnPortrait, RelativeLayout toolbar, ImageButton toolbarBack,
      ImageButton toolbarBackLand, RelativeLayout toolbarLand, TextView toolbarTitle,
      TextView txtAlbum, TextView txtIrHigh, TextView txtIrLow, TextView txtIrMid,
      TextView txtRecord, TextView txtSetting) {
    super(_bindingComponent, _root, _localFieldCount);
    // Each field is assigned only here and is final, so the references stay tied to this one
    // inflation of the layout.
    this.btnIr = btnIr;
    this.btnMore = btnMore;
    this.btnPipBack = btnPipBack;
    this.btnPipBf = btnPipBf;
    this.btnPipFb = btnPipFb;
    this.btnPipFront = btnPipFront;
    this.btnZoom = btnZoom;
    this.btnZoomLeft = btnZoomLeft;
    this.btnZoomRight = btnZoomRight;
    this.imgAdas = imgAdas;
    this.imgFace = imgFace;
    this.ivRecording = ivRecording;
    this.layoutIr = layoutIr;
    this.layoutIrZoom = layoutIrZoom;
    this.layoutLand = layoutLand;
    this.layoutPipPortrait = layoutPipPortrait;
    this.layoutZoom = layoutZoom;
    this.liveView = liveView;
    this.llAlbum = llAlbum;
    this.llSetting = llSetting;
    this.llToolbarPortrait = llToolbarPortrait;
    this.loadingProgressbar = loadingProgressbar;
    this.micBtnLand = micBtnLand;
    this.monitorContainer = monitorContainer;
    this.pipBtn = pipBtn;
    this.pipBtnLand = pipBtnLand;
    this.pipBtnPortrait = pipBtnPortrait;
    this.player = player;
    this.recordBtnLand = recordBtnLand;
    this.recordBtnPortrait = recordBtnPortrait;
    this.rightBtn = rightBtn;
    this.rlBottom = rlBottom;
    this.rlControlBar = rlControlBar;
    this.snapshotBtn = snapshotBtn;
    this.snapshotBtnLand = snapshotBtnLand;
    this.snapshotBtnPortrait = snapshotBtnPortrait;
    this.toolbar = toolbar;
    this.toolbarBack = toolbarBack;
    this.toolbarBackLand = toolbarBackLand;
    this.toolbarLand = toolbarLand;
    this.toolbarTitle = toolbarTitle;
    this.txtAlbum = txtAlbum;
    this.txtIrHigh = txtIrHigh;
    this.txtIrLow = txtIrLow;
    this.txtIrMid = txtIrMid;
    this.txtRecord = txtRecord;
    this.txtSetting = txtSetting;
  }

  @NonNull
  public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the process-wide default binding component, which the deprecated overload then passes
    // on.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot true the new layout is added to root; with false, root, if given, only
    // supplies layout params.
    return ViewDataBinding.<ActivityPreviewBinding>inflateInternal(inflater, R.layout.activity_preview, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as passing a null parent and attachToRoot false, so the layout gets no layout params
    // from a container.
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityPreviewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<ActivityPreviewBinding>inflateInternal(inflater, R.layout.activity_preview, null, false, component);
  }

  @NonNull
  public static ActivityPreviewBinding bind(@NonNull View view) {
    // For a view already inflated from R.layout.activity_preview, such as one set through
    // setContentView, instead of inflating a second copy.
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityPreviewBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast is needed because the ViewDataBinding bind call returns the general binding type
    // for the given layout id.
    return (ActivityPreviewBinding)bind(component, view, R.layout.activity_preview);
  }
}
