/*
 * Gives the trim screen's code direct, typed access to its six views as final fields. A
 * layout-specific subclass locates the views and passes them to the protected constructor. That
 * constructor forwards the binding component, root and observed-field count to ViewDataBinding
 * before storing each view, so every field is set once and never changes.
 */
package com.mitetra.wificonnect.dvr.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

import tv.danmaku.ijk.media.player.widget.IjkVideoView;

/**
 * Binding for the trim screen: the video, a start and an end bar with their times, and the cut button.
 */
public abstract class ActivityVideoEditBinding extends ViewDataBinding {
  @NonNull
  public final Button btnCut;

  @NonNull
  public final SeekBar sbEnd;

  @NonNull
  public final SeekBar sbStart;

  @NonNull
  public final TextView txtEnd;

  @NonNull
  public final TextView txtStart;

  @NonNull
  public final IjkVideoView videoView;

  protected ActivityVideoEditBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button btnCut, SeekBar sbEnd, SeekBar sbStart, TextView txtEnd, TextView txtStart,
      IjkVideoView videoView) {
    super(_bindingComponent, _root, _localFieldCount);
    this.btnCut = btnCut;
    this.sbEnd = sbEnd;
    this.sbStart = sbStart;
    this.txtEnd = txtEnd;
    this.txtStart = txtStart;
    this.videoView = videoView;
  }
}
